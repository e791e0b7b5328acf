/*
 * Static helpers around the package manager and launching. They cover this app's own version, the
 * list of installed user apps, install and signature checks, starting activities from any Context,
 * and the broadcast that asks for a home-screen shortcut.
 */
package com.dalrivik.gamecenter.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.dalrivik.gamecenter.R;
import com.dalrivik.gamecenter.SplashActivity;
import com.dalrivik.gamecenter.data.ApplicationItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommonUtil {

	public static int getVersionCode(Activity activity) {
		try {
			// Reads this app's own package info; if the lookup fails, the result is 0 rather than
			// an exception, and getVersionName gives "".
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getVersionName(Activity activity) {
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Installed apps that are neither system apps nor this one, with the package name and
	 * versionCode that the update check sends.
	 */
	public static ArrayList<ApplicationItem> getAllApps(Context context) {
		ArrayList<ApplicationItem> apps = new ArrayList<ApplicationItem>();
		PackageManager pManager = context.getPackageManager();
		for (PackageInfo packageInfo : pManager.getInstalledPackages(0)) {
			// Skips entries with no application info, anything flagged as a system app, and this
			// app itself.
			if (packageInfo.applicationInfo == null
					|| (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0
					|| packageInfo.packageName.equals(context.getPackageName())) {
				continue;
			}
			ApplicationItem appItem = new ApplicationItem(packageInfo.applicationInfo.loadLabel(pManager).toString(),
					null, packageInfo.versionName, packageInfo.packageName);
			// versionCode is set on its own because the constructor only takes the version name.
			appItem.setVersionCode(packageInfo.versionCode);
			apps.add(appItem);
		}
		return apps;
	}

	public static void startActivity(Context context, Class<?> cls) {
		startActivity(context, new Intent(context, cls));
	}

	public static void startActivity(Context context, Class<?> cls, String key, int value) {
		startActivity(context, new Intent(context, cls).putExtra(key, value));
	}

	public static void startActivity(Context context, Intent intent) {
		// A Context that is not an Activity has no task to launch into, and Android then requires
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static String formatSize(long size) {
		return DownloadManager.showSize(size);
	}

	/**
	 * Asks the launcher for a home-screen shortcut to the splash screen.
	 */
	public static void addShortcut(Context context) {
		Intent launch = new Intent(Intent.ACTION_MAIN).setClass(context, SplashActivity.class)
				.addCategory(Intent.CATEGORY_LAUNCHER);
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		// Asks the launcher not to add a second shortcut when one already exists.
		shortcut.putExtra("duplicate", false);
		context.sendBroadcast(shortcut);
	}

	/**
	 * True when the package is installed at versionCode or newer.
	 */
	public static boolean isInstalled(Context context, String packageName, int versionCode) {
		try {
			// Any lookup failure, a missing package included, counts as not installed. For
			// example, with versionCode 10 required, installed 12 gives true and installed 9 gives
			// false.
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode >= versionCode;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isSignaturesSame(Signature[] installed, Signature[] apk) {
		// Compares element by element in order, so the same signatures in a different order count
		// as different, while two null arrays count as equal.
		return Arrays.equals(installed, apk);
	}
}
