/*
 * Thin wrappers over android.util.Log at warn, info, debug and error levels, each writing only
 * while the private isDebug flag is set. One-argument forms use the fixed TAG; two-argument forms
 * take the caller's tag. dump prints a GameItem's fields between start and end markers.
 */
package com.dalrivik.gamecenter.util;

import android.util.Log;

import com.dalrivik.gamecenter.data.GameItem;

public class LogUtil {

	private static final String TAG = "Example_gamecenter";

	/**
	 * Checked on every call, so setting it to false silences all output from this class, including
	 * dump.
	 */
	private static boolean isDebug = true;

	/**
	 * Warning
	 */
	public static void w(String msg) {
		if (isDebug) {
			Log.w(TAG, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (isDebug) {
			Log.w(tag, msg);
		}
	}

	/**
	 * Info
	 */

	public static void i(String msg) {
		if (isDebug) {
			Log.i(TAG, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, msg);
		}
	}

	public static void d(String msg) {
		if (isDebug) {
			Log.d(TAG, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, msg);
		}
	}

	/**
	 * Error
	 */
	public static void e(String msg) {
		if (isDebug) {
			Log.e(TAG, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (isDebug) {
			Log.e(tag, msg);
		}
	}
	
	
	/**
	 * Logs the fields of a game item.
	 * @param from
	 * @param item
	 */
	public static void dump(String from,GameItem item){
		// Markers go out at error level and fields at debug level, so a filter that hides debug
		// output shows only the markers or the null notice.
		e("dump----start\tfrom:"+from);
		if(item == null){
			e("item is null!");
			e("dump----end from:"+from);
		}else {
			d("\tgame_id:"+item.getId()+"\tgameVersion:"+item.getGameVersion()+" versionCode:"+item.getGameVersionCode()+"\tgame_title:"+item.getTitle()+"\tappStatus:"+item.getAppStatus());
			d(" game_package:"+item.getPackagename()+"\tgameSavePath:"+item.getSavePath());
			d("gameName:"+item.getGameName()+"\tgameSize:"+item.getGameSize()+"\tdownloadURL:"+item.getGameDownloadUrl()+"\tgameImg:"+item.getGameImg());
			d("\tfileDownloadSize:"+item.getFileDownloadSize()+"\tfileDownPrecent:"+item.getFileDownPrecent()+"\tgameDownNum:"+item.getGameDownNum());
			d(" select:"+item.isSelect());
			d("errorMessage:"+item.getErrorMessage());
			d("\tgameUpdateData:"+item.getGameUpdateDate());
			d("gameAttention:"+item.getGameAttention());
			e("dump----end from:"+from);
		}
	}
}
