/*
 * Reads and writes app settings, device identifiers, and first-run and guide-prompt flags in one
 * private SharedPreferences file, through static methods that each open the file from the Context
 * they are given. Every setter commits its edit synchronously. Each getter supplies its own
 * default when the key is absent, so the defaults differ from key to key. getCreateGuiedPrompt
 * clears the two guide flags whenever the stored version code differs from the running app's, and
 * getCreateShortcut both reads and sets its flag in one call.
 */
package com.dalrivik.gamecenter.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static accessors over the single preferences file "dalrivik_settings". The static m* fields only
 * hold the last value read or written here. Every getter reads from storage again, so the stored
 * value always wins.
 */
public class DalrivikPrefences {
	private static final String TAG = DalrivikPrefences.class.getSimpleName();
	private static final String SETTINGS = "dalrivik_settings";
	private static final String G23_NOFITTY = "g2g3notify";
	/**
	 * Starts false, but getG23Notify returns true for an absent key, so this mirror only matches
	 * storage after a get or set has run.
	 */
	private static boolean mG23notify = false;

	private static final String ONLY_WIFI = "onlywifi";
	private static boolean mOnlyWifi = false;


	private static final String APP_UPDATE_NOTIFY = "app_update_notify";
	private static boolean mAppUpdateNotify = false;

	private static final String AUTO_INSTALL = "autoinstall";
	private static boolean mAutoInstall = false;

	private static final String AUTO_DELETE = "autodelete";
	private static boolean mAutoDel = false;

	private static final String INSTALL_LOCAL_SDCARD = "installtosdcard";
	private static boolean mInstallToSdcard = false;

	/**
	 * The initial true matches the default that getDeleteNotify uses for an absent key.
	 */
	private static boolean mDeleteTask = true;

	private static final String DELTET_TASK_NOTIFY = "delete_task_notify";
	/**
	 * Kept by the constructor only; the static accessors ignore it and use the Context passed to
	 * each call.
	 */
	public Context mContext = null;
	private static final String DEVICE_ID = "device_id";
	private static final String DEVICE_INFO = "device_info";

	private static final String VERSIONCODE = "version_code";
	private static final String GUIEDRANKING = "guied_ranking";
	private static final String SHORTCUT = "Shortcut";
	private static final String GUIEDSEARCH = "guied_search";
	public DalrivikPrefences(Context context) {
		mContext = context;
		mContext.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
	}
	
	public static void setG23Notify(Context context , boolean isChecked){
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		mG23notify = isChecked;

		// commit() writes synchronously on the calling thread, so a getter called right after sees
		// the new value; every setter here follows this pattern.
		settings.edit().putBoolean(G23_NOFITTY, isChecked).commit();
	}
	
	public static boolean getG23Notify(Context context){
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// An absent key defaults to true, so this notice stays on until setG23Notify(context,
		// false) is stored.
		mG23notify = settings.getBoolean(G23_NOFITTY, true);
		return mG23notify;
	}

	public static void setOnlyWifi(Context context , boolean isChecked){
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		mOnlyWifi = isChecked;
		settings.edit().putBoolean(ONLY_WIFI, isChecked).commit();
	}
	public static boolean getOnlyWifi(Context context){
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		mOnlyWifi = settings.getBoolean(ONLY_WIFI, false);
		return mOnlyWifi;
	}

	public static void setAppUpdateNotify(Context context , boolean isChecked){
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		mAppUpdateNotify = isChecked;
		settings.edit().putBoolean(APP_UPDATE_NOTIFY, isChecked).commit();
	}
	
	public static boolean getAppUpdateNotify(Context context){
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// Defaults to true when the key was never written, unlike the auto-install, auto-delete
		// and sdcard flags, which default to false.
		mAppUpdateNotify = settings.getBoolean(APP_UPDATE_NOTIFY, true);
		return mAppUpdateNotify;
	}

	public static void setAutoInstall(Context context , boolean isChecked){
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		mAutoInstall = isChecked;
		settings.edit().putBoolean(AUTO_INSTALL, isChecked).commit();
	}
	
	public static boolean getAutoInstall(Context context){
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		mAutoInstall = settings.getBoolean(AUTO_INSTALL, false);
		return mAutoInstall;
	}

	public static void setAutoDelete(Context context , boolean isChecked){
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		mAutoDel = isChecked;
		settings.edit().putBoolean(AUTO_DELETE, isChecked).commit();
	}
	
	public static boolean getAutoDelete(Context context){
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		mAutoDel = settings.getBoolean(AUTO_DELETE, false);
		return mAutoDel;
	}

	public static void setInstallToSdcard(Context context , boolean isChecked){
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		mInstallToSdcard = isChecked;
		settings.edit().putBoolean(INSTALL_LOCAL_SDCARD, isChecked).commit();
	}
	
	public static boolean getInstallToSdcard(Context context){
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		mInstallToSdcard = settings.getBoolean(INSTALL_LOCAL_SDCARD, false);
		return mInstallToSdcard;
	}

	public static void setDeleteNotify(Context context , boolean isChecked){
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		mDeleteTask = isChecked;
		settings.edit().putBoolean(DELTET_TASK_NOTIFY, isChecked).commit();
	}
	
	public static boolean getDeleteNotify(Context context){
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// Defaults to true for an absent key, matching the initial value of mDeleteTask.
		mDeleteTask = settings.getBoolean(DELTET_TASK_NOTIFY, true);
		return mDeleteTask;
	}

	public static void setDeviceId(Context context , String id){
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		settings.edit().putString(DEVICE_ID, id).commit();
	}
	
	public static String getDeviceId(Context context){
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// Returns null until setDeviceId has stored an id, so callers must handle null on a first
		// run.
		return settings.getString(DEVICE_ID, null);
	}

	public static void setDeviceInfo(Context context , String info){
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		settings.edit().putString(DEVICE_INFO, info).commit();
	}
	
	public static String getDeviceInfo(Context context){
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// Null until setDeviceInfo has run.
		return settings.getString(DEVICE_INFO, null);
	}
	/*
	 * 版本号变化时重置引导提示
	 */
	public static void getCreateGuiedPrompt(Context context) {

		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// -1 is returned when no version has been stored yet, so the first call on a fresh install
		// always takes the reset branch.
		int versioncode = settings.getInt(VERSIONCODE, -1);
		
		// The context is cast to Activity, so passing an application or service Context throws
		// ClassCastException. Example: stored 5 and running version 6 writes 6 and clears both
		// guide flags so the prompts show again; stored 6 and running 6 changes nothing.
		if(versioncode == -1 ||versioncode !=CommonUtil.getVersionCode((Activity)context))
		{
			// Each put is a separate commit, so the new version code is saved before the flags are
			// cleared.
			settings.edit().putInt(VERSIONCODE, CommonUtil.getVersionCode((Activity)context)).commit();
			settings.edit().putBoolean(GUIEDSEARCH, false).commit();
			settings.edit().putBoolean(GUIEDRANKING, false).commit();
		}
	}
	/*
	 * 排行引导提示
	 */
	public static boolean getRankingGuiedPrompt(Context context) {

		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// False both when never set and right after a version reset.
		return settings.getBoolean(GUIEDRANKING, false);
	}
	/**
	 * 设置是否显示排行引导页
	 * 
	 * @param context
	 * @param guied
	 */
	public static void setRankingGuiedPrompt(Context context, boolean guied) {

		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// getCreateGuiedPrompt overwrites this with false whenever the app version changes.
		settings.edit().putBoolean(GUIEDRANKING, guied).commit();
	}
	/*
	 * 搜索引导提示
	 */
	public static boolean getSearchGuiedPrompt(Context context) {

		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		return settings.getBoolean(GUIEDSEARCH, false);
	}
	/**
	 * 设置是否显示搜索引导页
	 * 
	 * @param context
	 * @param guied
	 */
	public static void setSearchGuiedPrompt(Context context, boolean guied) {

		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		settings.edit().putBoolean(GUIEDSEARCH, guied).commit();
	}
	/**
	 * 返回快捷方式是否已创建过，未创建时记录为已创建
	 */
	public static boolean getCreateShortcut(Context context) {
		boolean isCreat=true;
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);

		isCreat = settings.getBoolean(SHORTCUT, false);
		
		// Trace: the first call reads false, stores true and returns false, so the caller knows to
		// create the shortcut; every later call reads and returns true. Clearing the app's data
		// deletes this file and starts the cycle again.
		if(!isCreat){
			settings.edit().putBoolean(SHORTCUT, true).commit();	
		}
        
		return isCreat;
	}
	
	
	private static final String PUSH_GAME_ID = "push_gid";
	public static void setPushGameId(Context context ,long gid){
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		settings.edit().putLong(PUSH_GAME_ID, gid).commit();
	}
	public static long getPushGameId(Context context){
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// Returns 0 when no game id has been stored; callers cannot tell that apart from a stored
		// id of 0.
		return settings.getLong(PUSH_GAME_ID, 0);
	}

	private static final String FIRST_START = "first_start";
	public static boolean getFirstStart(Context context){
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// True until setFirstStart(context, false) has been stored.
		return settings.getBoolean(FIRST_START, true);
	}
	public static void setFirstStart(Context context, boolean first){
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		settings.edit().putBoolean(FIRST_START, first).commit();
	}
}
