/*
 * Collects screen metrics, the device id and build fields, then matches the build fields against a
 * server-supplied JSON device list to choose a device id. A single instance is built lazily from
 * the first Activity passed in, and later calls return it whatever activity they give.
 * judgePhoneDeviceExist fetches the list only while no id is stored or the stored id is "NA".
 * initDeviceInfo then stores the id of the first entry whose keyword occurs in a build field, or
 * "NA" when none does or parsing fails, together with the toString summary.
 */
package com.dalrivik.gamecenter.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dalrivik.gamecenter.online.GameCenterServiceAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceInfo {
	public static String CPU_TYPE = Build.CPU_ABI;
	public static String DEIVCE = android.os.Build.DEVICE;
	public static String MODE = android.os.Build.MODEL;
	public static int SDK = android.os.Build.VERSION.SDK_INT;
	public static String SYSTEM_VERSION = android.os.Build.VERSION.RELEASE;
	
	/**
	 * Holds the instance built by the first call to getDeviceInfoIstance.
	 */
	public static DeviceInfo mDeviceInfo;
	public int screenWith;
	public int screenHeight;
	public int densityDpi;
	public String imei;
	
	/**
	 * Build fields searched by initDeviceInfo for device keywords, captured when the instance is
	 * created.
	 */
	private String [] PHONE_INFO = new String[]{
			Build.PRODUCT,Build.CPU_ABI,Build.TAGS,Build.MODEL,Build.DEVICE,Build.BRAND,Build.BOARD
	};
	
	
	private DeviceInfo(Activity act) {
		DisplayMetrics metric = new DisplayMetrics();
		// Width, height and density come from the activity's default display, in pixels.
		act.getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWith = metric.widthPixels;
		screenHeight = metric.heightPixels;
		densityDpi = metric.densityDpi;
		imei = getIMEI(act);
	}
	
	/**
	 * Only the first call's activity is read; later arguments are ignored once the instance
	 * exists.
	 */
	public static DeviceInfo getDeviceInfoIstance(Activity act) {
		if(mDeviceInfo == null) {
			mDeviceInfo = new DeviceInfo(act);
		}
		return mDeviceInfo;
	}
	
	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = null;
		// A device id the system refuses (no phone-state permission, or Android 10 and later) is
		// missing too.
		try {
			imei = tm.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		// Callers always get a string: an absent or refused id becomes empty.
		if(imei == null) {
			imei = "";
		}
		return imei;
	}
	
	public int getScreenWith() {
		return screenWith;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public int getDensityDpi() {
		return densityDpi;
	}

	public String getIMEI() {
		return imei;
	}
	/**
	 * One entry of the server device list: an id, a display name and a comma-separated keyword
	 * string.
	 */
	class DeviceItem {
		private String id;
		private String PhoneName;
		private String KeyWord;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getKeyWord() {
			return KeyWord;
		}
		public void setKeyWord(String keyWord) {
			KeyWord = keyWord;
		}
		public String getPhoneName() {
			return PhoneName;
		}
		public void setmPhoneName(String phoneName) {
			PhoneName = phoneName;
		}
	}
	
	public void initDeviceInfo(Context context,String js) {
		try {
			// A null js yields an empty list, which falls through to "NA".
			ArrayList<DeviceItem> dev = getDeviceItems(js);
			Log.d("SFW", dev.size() + " items. MODE:" + Build.MODEL);
			// Entries are tried in JSON array order, so the first match wins when several keywords
			// fit.
			for (int i = 0; i < dev.size(); i++) {
				// 判断手机信息是否包含特殊字符
				if (isPhoneInfoContainsKeyWord(PHONE_INFO,
						dev.get(i).getKeyWord())) {
					DalrivikPrefences.setDeviceId(context,dev.get(i).getId());	
					DalrivikPrefences.setDeviceInfo(context,this.toString());
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reached when no entry matched or an exception was thrown, e.g. malformed JSON or an
		// entry missing a field.
		DalrivikPrefences.setDeviceId(context,"NA");	
		DalrivikPrefences.setDeviceInfo(context,this.toString());
	}
	

	/**
	 * 判断文件名集合是否包含关键字
	 * 
	 * @param fileName
	 *            文件名集合
	 * @param KeyWord
	 *            关键字符串，多个关键字符以,分隔
	 * @return true包含 false不包含
	 */
	public boolean isFileListContainsKeyWord(List<String> fileName,
			String KeyWord) throws Exception {
		for (String file : fileName) {
			// An empty keyword piece, as from "a,,b", matches every name because contains("") is
			// true.
			String[] mKeyWord = KeyWord.split(",");
			for (int i = 0; i < mKeyWord.length; i++) {
				if (file.contains(mKeyWord[i]))
					return true;
			}
		}
		return false;
	}

	/**
	 * 判断手机信息是否包含关键字符
	 * 
	 * @param phoneInfo
	 *            手机信息
	 * @param KeyWord
	 *            关键字符串，多个关键字符以,分隔
	 * @return true包含 false不包含
	 */
	public boolean isPhoneInfoContainsKeyWord(String[] phoneInfo, String KeyWord)
			throws Exception {
		boolean b = false;
		for (String info : phoneInfo) {
			// Example: keyword "SM-G,GT-" and Build.MODEL "SM-G930F" match on the first piece.
			String[] mKeyWord = KeyWord.split(",");
			for (int i = 0; i < mKeyWord.length; i++) {
				if (info.contains(mKeyWord[i])) {
					Log.d("SFW", "PhoneInfo is " + info + " KeyWord is "
							+ mKeyWord[i]);
					return true;
				}
			}
		}
		return b;

	}

	/**
	 * Returns null when the path is a file, otherwise the names of files directly inside it whose
	 * names contain "init".
	 */
	private List<String> getInitFileName(String path) {

		File root = new File(path);
		List<String> fileName = null;
		if (root == null || root.isFile()) {
			return fileName;
		} else {
			fileName = new ArrayList<String>();
			File[] files = root.listFiles();
			for (File file : files) {
				if (file.isFile() && file.getName().contains("init")) {
					fileName.add(file.getName());
				}
			}
			return fileName;
		}
	}
	
	/**
	 * getString throws when a field is missing, so one bad entry aborts the whole list.
	 */
	public ArrayList<DeviceItem> getDeviceItems(String json) throws Exception {
		ArrayList<DeviceItem> deviceItems = new ArrayList<DeviceItem>();
		if(json != null) {
			JSONArray array = new JSONArray(json);
			int size = array.length();
			for (int i = 0; i < size; i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				DeviceItem dItem = new DeviceItem();
				dItem.setId(jsonObject.getString("id"));
				dItem.setmPhoneName(jsonObject.getString("phonename"));
				dItem.setKeyWord(jsonObject.getString("keyword"));
				deviceItems.add(dItem);
			}
		}
		return deviceItems;

	}
	
	@Override
	public String toString() {
		// Combines static Build fields with this instance's screen metrics; initDeviceInfo stores
		// this text as the device info.
		String phoneInfo = "Product: " + Build.PRODUCT; 
		phoneInfo += (", CPU_ABI: " + Build.CPU_ABI);
		phoneInfo += (", TAGS: " + Build.TAGS);
		phoneInfo += (", VERSION_CODES.BASE: "	+ Build.VERSION_CODES.BASE);
		phoneInfo += (", MODEL: " + Build.MODEL);
		phoneInfo += (", SDK: " + Build.VERSION.SDK);
		phoneInfo += (", VERSION.RELEASE: " + Build.VERSION.RELEASE);
		phoneInfo += (", BRAND: " + Build.BRAND);
		phoneInfo += (", BOARD: " + Build.BOARD);
		phoneInfo += (", Screnn_Width: " + screenWith);
		phoneInfo += (", Screnn_Height: " + screenHeight);
		phoneInfo += (", Screnn_Density: " + densityDpi);
		return phoneInfo;
	}
	
	public void judgePhoneDeviceExist(Context context) throws Exception{
		// Once a real id is stored, later calls neither fetch the list nor change anything.
		if(DalrivikPrefences.getDeviceId(context) == null || DalrivikPrefences.getDeviceId(context).equals("NA")) { 
	        String js = GameCenterServiceAgent.getInstance(context).getPhoneList();
	        initDeviceInfo(context,js);
		}

		
	}
}
