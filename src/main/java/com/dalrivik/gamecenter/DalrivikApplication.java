/*
 * Sets up process-wide services when the app process starts: the image loader, the download
 * manager, the push service and a static handle to the application. On the first launch only, it
 * clears the first-start flag and runs a silent-install check. Success turns on auto-install and
 * failure shows a toast.
 */
package com.dalrivik.gamecenter;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.dalrivik.gamecenter.install.ShellUtils;
import com.dalrivik.gamecenter.push.PushMsgServices;
import com.dalrivik.gamecenter.util.DownloadManager;
import com.dalrivik.gamecenter.util.DalrivikPrefences;
import com.dalrivik.gamecenter.widget.DalrivikToast;

public class DalrivikApplication extends Application {

	private static Application appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		initImageLoader(getApplicationContext());
		DownloadManager.getInstance(this);
		appContext = this;
		startPush();
		// The flag is cleared before the check starts, so a failed check is not retried on later
		// launches.
		boolean first = DalrivikPrefences.getFirstStart(this);
		if (first) {
			DalrivikPrefences.setFirstStart(getApplicationContext(), false);
			ShellUtils.checkSilentInstall(new ShellUtils.CheckListener() {

				@Override
				public void onError() {
					DalrivikToast.make(getApplicationContext(), "您的手机没有root权限", Toast.LENGTH_SHORT);
				}

				@Override
				public void onSuccess() {
					DalrivikPrefences.setAutoInstall(getApplicationContext(),true);
				}
			});
		}
	}

	public void startPush() {
		Intent pushIntent = new Intent(this, PushMsgServices.class);
		startService(pushIntent);

	}

	public void stopPush() {
		Intent pushIntent = new Intent(this, PushMsgServices.class);
		stopService(pushIntent);
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static Application getApp() {
		return appContext;
	}

	public static void initImageLoader(Context context) {
		// Three loader threads run at NORM_PRIORITY - 2 (5 - 2 = 3). The disk cache is capped at 5
		// * 1024 * 1024 = 5,242,880 bytes and 100 files, named by MD5, and LIFO order loads the
		// newest request first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache())
				.memoryCacheSize(20)
				.discCacheSize(5 * 1024 * 1024)
				.discCacheFileCount(100)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).enableLogging()
				.build();
		ImageLoader.getInstance().init(config);
	}
}
