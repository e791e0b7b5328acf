/*
 * Base class for Robolectric tests of the app. Each test runs with mounted storage, the app's
 * static singletons cleared and the download service ready to bind, and gets helpers that wait on
 * the main looper. The server is started once when the class loads, and server() lets tests read
 * its game data. idleUntil is the core wait loop: nextStartedActivity and launch build on it to
 * follow the app from the splash screen to a loaded home page, while pull, latestToast and savePng
 * drive or read the UI.
 */
package com.dalrivik.gamecenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrivik.gamecenter.service.DownloadService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import gameserver.GameCenterStandIn;

/**
 * The host's part for tests and the start command: the stand-in server, the app's singletons
 * renewed for each test's application, the download service's binder handed to Robolectric, the
 * main looper run until something happens, and screenshots.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	static {
		// Runs before any test of a subclass, so the server is up before the first activity loads.
		server();
	}

	@Before
	public void setUpHost() throws Exception {
		// The device's storage: the SD card mounted, 400 MB each, half of it free.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		resetSingletons();
		bindDownloadService();
	}

	public static GameCenterStandIn server() {
		try {
			return GameCenterStandIn.start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The app keeps process-wide singletons that a new test's application must not inherit.
	 */
	public static void resetSingletons() throws Exception {
		// The cache is destroyed before its field is cleared; once the field is cleared, the
		// reference would be lost.
		Object cache = field("com.dalrivik.gamecenter.online.DataCacheService", "instance").get(null);
		if (cache != null) {
			((com.dalrivik.gamecenter.online.DataCacheService) cache).destroy();
		}
		// Each pair names a class and a static field that is set to null by reflection. A renamed
		// class or field makes field() throw, which fails every test in setUp.
		String[][] statics = { { "com.dalrivik.gamecenter.online.DataCacheService", "instance" },
				{ "com.dalrivik.gamecenter.online.GameCenterServiceAgent", "serviceAgent" },
				{ "com.dalrivik.gamecenter.util.DownloadManager", "instance" },
				{ "com.dalrivik.gamecenter.util.DeviceInfo", "mDeviceInfo" },
				{ "com.dalrivik.gamecenter.dao.DownloadFileSchedule", "mInstance" },
				{ "com.dalrivik.gamecenter.install.InstallManagerImpl", "INSTANCE" },
				{ "com.dalrivik.gamecenter.adapter.DownloadListViewAdapter", "mManager" },
				{ "com.dalrivik.gamecenter.download.DownloadViewManager", "mManager" } };
		for (String[] s : statics) {
			field(s[0], s[1]).set(null, null);
		}
		// These statics are containers or an int rather than lazily built instances, so they are
		// emptied or set back to -1 instead of nulled.
		com.dalrivik.gamecenter.fragment.DalrivikUpdateListFragment.updateHashMap.clear();
		field("com.dalrivik.gamecenter.push.MyConnectionReceiver", "lastType").setInt(null, -1);
		((java.util.Set<?>) field("com.dalrivik.gamecenter.DalrivikDownloadActivity", "mSelectSet").get(null)).clear();
	}

	private static Field field(String cls, String name) throws Exception {
		Field f = Class.forName(cls).getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/**
	 * Creates the download service and hands its binder to Robolectric, so that the app's
	 * bindService reaches onServiceConnected with it.
	 */
	public static DownloadService bindDownloadService() {
		Application app = RuntimeEnvironment.getApplication();
		// The service is created here and its onBind is called directly; the returned binder is
		// what the shadow hands to the app's bindService for that component.
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
				service.onBind(new Intent("com.dalrivik.gamecenter.service.downloadService")));
		return service;
	}

	/**
	 * Runs the main looper until the condition holds (worker threads answer meanwhile).
	 */
	public static void idleUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
		// Each round idles the main looper and then checks the condition, sleeping 50 ms between
		// rounds so background threads can post their results. A 20000 ms timeout allows roughly
		// 400 rounds before the AssertionError. The condition is checked at least once even with a
		// timeout of 0.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(50);
		}
	}

	public static Intent nextStartedActivity(final Activity activity, long timeoutMs) throws Exception {
		// A one-element array carries the result out of the anonymous Callable.
		// getNextStartedActivity removes the intent it returns, so a later call sees the next one.
		final Intent[] next = new Intent[1];
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		}, timeoutMs);
		return next[0];
	}

	/** The text of the newest toast that DalrivikToast showed, or null. */
	public static String latestToast() {
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		if (toasts.isEmpty()) {
			return null;
		}
		// Reads the custom toast layout's tvTitleToast, so a toast without that view fails with a
		// NullPointerException.
		return ((TextView) toasts.get(toasts.size() - 1).getView().findViewById(R.id.tvTitleToast)).getText().toString();
	}

	/** The request layer's next use builds its agent anew, with the server setting as it is then. */
	public static void resetAgent() throws Exception {
		// Clears the same field that resetSingletons clears, and only that one.
		java.lang.reflect.Field agent = com.dalrivik.gamecenter.online.GameCenterServiceAgent.class.getDeclaredField("serviceAgent");
		agent.setAccessible(true);
		agent.set(null, null);
	}

	public static Intent nextStartedActivity() {
		// Application-wide and without waiting; returns null when nothing has been started yet.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Splash, the update check, then the home screen with its home page loaded. */
	public static ActivityController<DalrivikHomeActivity> launch() throws Exception {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// The intent the splash screen starts is replayed into the home activity.
		Intent next = nextStartedActivity(splash.get(), 20000);
		final ActivityController<DalrivikHomeActivity> home = Robolectric.buildActivity(DalrivikHomeActivity.class, next)
				.setup();
		final Activity tab = home.get().lam.getActivity("1");
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The home page counts as loaded once tab "1" has a flinggallery view with at
				// least one child.
				View gallery = tab.findViewById(R.id.flinggallery);
				return gallery != null && ((ViewGroup) gallery).getChildCount() > 0;
			}
		}, 20000);
		return home;
	}

	/** A finger drag on a pull-to-refresh list: down pulls at the top, up at the bottom. */
	public static void pull(View pullView, boolean down) {
		long t = android.os.SystemClock.uptimeMillis();
		// Five moves of 58 px each take the finger from y 10 to 300 or back, 290 px in all, with
		// events 20 ms apart and the release at 200 ms; x stays at 50.
		float from = down ? 10 : 300;
		float to = down ? 300 : 10;
		pullView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		for (int i = 1; i <= 5; i++) {
			pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, from + (to - from) * i / 5, 0));
		}
		pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, to, 0));
	}

	public static File savePng(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Bitmap.createBitmap rejects zero sizes, so a view that is not yet laid out still yields
		// a 1x1 image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Written under the relative directory target, which must already exist.
		File file = new File("target", name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
