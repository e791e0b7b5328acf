/*
 * Single-method callback that receives a new task count as an int.
 */
package com.dalrivik.gamecenter.interfaces;

public interface DownloadTaskCountChangeListener {
	 public void onTaskCountChange(int count);

}
