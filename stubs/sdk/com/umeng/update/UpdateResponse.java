// Stand-in for the self-update SDK's answer, which no registry serves: the newer client that the server publishes.
package com.umeng.update;

public class UpdateResponse {
	final String versionName;
	final String notes;
	final String apkUrl;

	UpdateResponse(String versionName, String notes, String apkUrl) {
		this.versionName = versionName;
		this.notes = notes;
		this.apkUrl = apkUrl;
	}
}
