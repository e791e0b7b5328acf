/*
 * Device checks: free space on the SD card, and a root shell call that opens up the permissions of
 * a path.
 */
package com.dalrivik.gamecenter.util;

import java.io.DataOutputStream;

public class DeviceManager {

	public static boolean hasEnoughSpaceOnSdCard(long needBytes) {
		// The test is strictly greater, so having exactly needBytes free counts as not enough.
		return StorageUtil.sdcardAvailSpace() > needBytes;
	}

	/**
	 * Asks su to open up path; true when root was granted.
	 */
	public static boolean upgradeRootPermission(String path) {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			os.writeBytes("chmod 777 " + path + "\n");
			os.writeBytes("exit\n");
			os.flush();
			// Blocks until su exits, and only exit code 0 counts as success.
			return process.waitFor() == 0;
		} catch (Exception e) {
			return false;
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}
}
