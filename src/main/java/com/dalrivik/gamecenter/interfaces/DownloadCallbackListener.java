/*
 * Callbacks reporting a download's progress, or its status and progress, by download id.
 */
package com.dalrivik.gamecenter.interfaces;

public interface DownloadCallbackListener {
	public void onDownloadProgressChange(long downloadId, int progress);

	public void onDownloadOrInstallProgressChange(long downloadId, int status, int process);


}
