/*
 * Callback receiving a game's downloaded and total sizes plus a status code.
 */
package com.dalrivik.gamecenter.interfaces;

public interface OnDownloadChangeListener {
	public void onDownloadSizeChange(long gameId, long downloadedSize,
			long totalSize, int status);
}
