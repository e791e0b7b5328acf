/*
 * Debounces taps with one timestamp shared by every caller.
 */
package com.dalrivik.gamecenter.util;

public class Utils {
	private static long lastClickTime;

	/**
	 * True when called again within 500 ms of the last call.
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		// For example, calls at 1000 ms and then 1400 ms: the second returns true, and every call
		// moves the timestamp on.
		boolean fast = time - lastClickTime < 500;
		lastClickTime = time;
		return fast;
	}
}
