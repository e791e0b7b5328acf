/*
 * Reads a game package's manifest JSON into a Mainifest, then checks the package against that
 * manifest and the device. jsonTransMainifest supplies the values that checkGpk compares: the CRC
 * of application.apk inside the zip, the SDK level and the screen density. checkGpk returns the
 * code of the first failed check, or 1000 when all checks pass.
 */
package com.dalrivik.gamecenter.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.dalrivik.gamecenter.data.Mainifest;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseUtils {

	/**
	 * 检查配置
	 * @return
	 * @throws Exception 
	 */
	public static int checkGpk(Context context,Mainifest main,File gpk) throws Exception {
		String entryName = "application.apk";
		long crc = ZipUtils.getCrcValue(gpk.getAbsolutePath(), entryName);
		if (main.getApkCRC32() != crc ) {
			return 1002;
		}
		// Build.VERSION.SDK holds the level as text, so it is parsed before being compared with
		// the manifest's minimum.
		int sysVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		if(main.getSdkVersion() > sysVersion){
			return 1009;
		}
		// The copy directory is created before the density check, so it exists even when 1007 is
		// returned.
		File source = new File(main.getCopyPath().replace("\\", "/"));
		if (!source.exists()) {
			source.mkdirs();
		}

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenDensity = dm.densityDpi;
		// The manifest stores screenDensity as text; a non-numeric value throws
		// NumberFormatException.
		int appDensity = Integer.valueOf(main.getScreenDensity());
		
		if(appDensity > screenDensity){
			return 1007;
		}
		
		return 1000;
	}

	/**
	 * json to Mainifest
	 * @param josnStr
	 * @return
	 * @throws JSONException
	 */
	public static Mainifest jsonTransMainifest(String josnStr)
			throws JSONException {
		Mainifest main = new Mainifest();
		JSONObject json = new JSONObject(josnStr);
		JSONObject gpkBaseJson = json.getJSONObject("gpkBaseInfo");
		main.setCpuType(gpkBaseJson.getString("cpuType"));
		main.setSdkVersion((gpkBaseJson.getInt("sdkVersion")));
		main.setScreenDensity(gpkBaseJson.getString("screenDensity"));

		JSONObject validJson = json.getJSONObject("dataValidation");
		main.setApkCRC32(validJson.getLong("apkCRC32"));

		JSONObject dataBaseInfo = json.getJSONObject("dataBaseInfo");
		String copyPath = dataBaseInfo.getString("copyPath");
		copyPath=copyPath.replace("\n", "");
		main.setCopyPath(copyPath);
		
		JSONObject appJson = json.getJSONObject("apkBaseInfo");
		main.setAppName(appJson.getString("appName"));
		main.setAppSize(appJson.getInt("appSize"));
		main.setPackageName(appJson.getString("packageName"));
		main.setVersionName(appJson.getString("versionName"));
		
		// optString returns an empty string when the key is absent, so a missing or blank
		// gpkVersion marks the package "old" and any other value marks it "new".
		String gpkVersion = json.optString("gpkVersion");
		if (isEmpty(gpkVersion)) {
			main.setGpkVersion("old");
		} else {
			main.setGpkVersion("new");
		}
		return main;
	}

	/**
	 * empty
	 * 
	 * @param string
	 * @return
	 */
	public static boolean isEmpty(String string) {
		if (string == null || string.trim().equals(""))
			return true;
		return false;
	}
}
