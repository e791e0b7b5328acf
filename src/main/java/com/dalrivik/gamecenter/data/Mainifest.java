/*
 * Plain holder for the values of a data package's manifest. Only sdkVersion, screenDensity,
 * apkCRC32 and copyPath have getters; the other fields can only be set.
 */
package com.dalrivik.gamecenter.data;

/**
 * The mainifest.dat of a data package (see ParseUtils.jsonTransMainifest).
 */
public class Mainifest {
	private String cpuType;
	private int sdkVersion;
	private String screenDensity;
	/**
	 * A CRC32 is an unsigned 32-bit value, so a long holds every possible value without it turning
	 * negative.
	 */
	private long apkCRC32;
	private String copyPath;
	private String appName;
	/**
	 * An int, so the size it holds tops out at Integer.MAX_VALUE.
	 */
	private int appSize;
	private String packageName;
	private String versionName;
	private String gpkVersion;

	public void setCpuType(String cpuType) {
		this.cpuType = cpuType;
	}

	public int getSdkVersion() {
		return sdkVersion;
	}

	public void setSdkVersion(int sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public String getScreenDensity() {
		return screenDensity;
	}

	public void setScreenDensity(String screenDensity) {
		this.screenDensity = screenDensity;
	}

	public long getApkCRC32() {
		return apkCRC32;
	}

	public void setApkCRC32(long apkCRC32) {
		this.apkCRC32 = apkCRC32;
	}

	public String getCopyPath() {
		return copyPath;
	}

	public void setCopyPath(String copyPath) {
		this.copyPath = copyPath;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppSize(int appSize) {
		this.appSize = appSize;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setGpkVersion(String gpkVersion) {
		this.gpkVersion = gpkVersion;
	}
}
