/*
 * Reversible byte scrambling plus MD5 and hex helpers. encrypt splits each byte into two bytes
 * that hold its nibbles, and decrypt rebuilds the bytes from those pairs. decodeResponse applies
 * decrypt to the output of Base.decode, the same chain InstallTask uses for the manifest.
 */
package com.dalrivik.gamecenter.install;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

public class SecurityDataUtils {
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5','6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static String decodeResponse(String res) throws Exception {
		try {
			return new String(decrypt(Base.decode(res)));
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * decrypt datas
	 * */
	public static byte[] decrypt(byte[] datas) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Reads the input in pairs, so it expects an even length, as encrypt produces.
		for (int i = 0; i < datas.length; i += 2) {

			// For example, the pair 0xB0, 0x0A gives 0x0B | 0xA0 = 0xAB, which is the byte encrypt
			// split.
			baos.write((((datas[i] & 0xff) >>> 4) | ((datas[i + 1] & 0xff) << 4)));

		}
		return baos.toByteArray();
	}

	/**
	 * encrypt datas
	 * */
	public static byte[] encrypt(byte[] datas) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (int i = 0; i < datas.length; i++) {
			int unsigned = datas[i] & 0xff;
			int high = unsigned >>> 4;
			int low = ((unsigned & 0x0f) << 4);
			baos.write(low);
			baos.write(high);
		}
		return baos.toByteArray();
	}

	public static String getMd5(String string) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// Uses the platform default charset, so the hash can differ between devices for
			// non-ASCII text; failures return "".
			md5.update(string.getBytes());
			return toHexString(md5.digest());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getMd5(String string, String encoding) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(string.getBytes(encoding));
			return toHexString(md5.digest());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

	}

	public static String toHexString(byte[] datas) {
		final StringBuilder result = new StringBuilder(2 * datas.length);
		for (int i = 0; i < datas.length; i++) {
			// Masking avoids sign extension, so for example 0x3F yields "3f" and 0xF0 yields "f0".
			final int b = datas[i] & 0xf0;
			result.append(HEX_DIGITS[b >>> 4]);
			result.append(HEX_DIGITS[datas[i] & 0x0f]);
		}
		return result.toString();
	}

}
