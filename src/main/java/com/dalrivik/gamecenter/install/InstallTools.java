/*
 * Static install helpers: one maps the status codes used by InstallTask and ShellUtils to
 * localized messages, and one checks whether a game's package is present on the device.
 */
package com.dalrivik.gamecenter.install;

import android.content.Context;

import com.dalrivik.gamecenter.R;
import com.dalrivik.gamecenter.data.GameItem;

public class InstallTools {
	
	/**
	 * Codes without a case return an empty string, and 1005 and 1006 share the generic message.
	 */
	public static String getErrorString(Context context , int error){
		switch(error){
		case 1004:
			return context.getResources().getString(R.string.install_new_cpu_error);
		case 1011:
			return context.getResources().getString(R.string.install_new_sysversion_error);
		case 1008:
			return context.getResources().getString(R.string.install_new_density_error);
		case 1001:
			return context.getResources().getString(R.string.install_new_not_found);
		case 1002:
			return context.getResources().getString(R.string.install_new_apk_crc_error);
		case 1003:
			return context.getResources().getString(R.string.install_new_data_crc_error);
		case 1007:
			return context.getResources().getString(R.string.install_new_sdcard_notfound);
		case 1009:
			return context.getResources().getString(R.string.install_new_sdcard_not_enough);
		case 1010:
			return context.getResources().getString(R.string.install_notify_tips_title);
		case 1005:
		case 1006:
			return context.getResources().getString(R.string.install_new_other_error);
		}
		return "";
	}
	
	public static boolean isInstalled(Context context,GameItem gi){
		try{
			// getPackageInfo throws when the package is absent, so any exception counts as not
			// installed; the version is not compared.
			context.getPackageManager().getPackageInfo(gi.getPackagename(), 0);
			return true;
		}catch(Exception e){
			return false;
		}
	}
	

}
