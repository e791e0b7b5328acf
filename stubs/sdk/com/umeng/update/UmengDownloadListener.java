// Stand-in for the self-update SDK, which no registry serves.
package com.umeng.update;

public interface UmengDownloadListener {
	void OnDownloadEnd(int result);
}
