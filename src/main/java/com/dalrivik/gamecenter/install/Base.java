/*
 * Decodes Base64 with Android's default flags; malformed input throws IllegalArgumentException.
 */
package com.dalrivik.gamecenter.install;

import android.util.Base64;

/**
 * Base64 of the data package's manifest.
 */
public class Base {
	public static byte[] decode(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
