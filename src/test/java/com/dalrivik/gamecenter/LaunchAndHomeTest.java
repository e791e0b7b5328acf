/*
 * Covers startup and the home screen: the splash and its update check, application setup, the four
 * home tabs, tile and banner routing, the failure and offline panels, the menu popup, double-Back
 * exit, the update badge and notification, and the push list. Tests read home fields such as
 * mHost, lam and mTitleView directly. nextStartedActivity consumes started intents one at a time,
 * so a test drains earlier intents before it checks the one a click starts.
 */
package com.dalrivik.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrivik.gamecenter.data.GameItem;
import com.dalrivik.gamecenter.push.PushMsgServices;
import com.dalrivik.gamecenter.util.DalrivikPrefences;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;

public class LaunchAndHomeTest extends AppHarness {

	private int shortcutBroadcasts() {
		// Counts INSTALL_SHORTCUT broadcasts among every broadcast sent so far in the test.
		int count = 0;
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (Intent intent : sent) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void splashOpensHomeAfterTheUpdateCheckAndAddsTheShortcutOnce() throws Exception {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// Home opens only after the update check, so the test waits up to 20 s for the start.
		Intent next = nextStartedActivity(splash.get(), 20000);
		assertEquals(DalrivikHomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
		assertEquals(1, shortcutBroadcasts());

		ActivityController<SplashActivity> again = Robolectric.buildActivity(SplashActivity.class).setup();
		nextStartedActivity(again.get(), 20000);
		// A second splash must not send another shortcut broadcast; the count stays at 1.
		assertEquals(1, shortcutBroadcasts());
	}

	@Test
	public void withoutNetworkTheSplashOpensHomeAtOnce() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means offline; the splash must start home without waiting, so no
		// timeout is given.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(DalrivikHomeActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void applicationStartsPushAndImageLoaderAndReportsNoRoot() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The first service started by the application is PushMsgServices.
		assertEquals(PushMsgServices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(ImageLoader.getInstance().isInited());
		// The no-root toast arrives later. Auto-install stays off, and the first-start flag is
		// cleared.
		idleUntil(() -> latestToast() != null, 10000);
		assertEquals("您的手机没有root权限", latestToast());
		assertFalse(DalrivikPrefences.getAutoInstall(app));
		assertFalse(DalrivikPrefences.getFirstStart(app));
	}

	@Test
	public void homeHasFourTabsAndTitleButtonsOpenSearchAndDownloads() throws Exception {
		DalrivikHomeActivity home = launch().get();
		assertEquals(4, home.mHost.getTabWidget().getChildCount());
		Class<?>[] hosts = { DalrivikHomeFragmentActivity.class, DalrivikSearchFragmentActivity.class,
				DalrivikChosenFragmentActivity.class, DalrivikManageFragmentActivity.class };
		for (int i = 0; i < 4; i++) {
			// Tab i is hosted under the id i + 1 in lam, so ids "1" to "4" must hold these four
			// activities.
			home.mHost.setCurrentTab(i);
			assertEquals(hosts[i], home.lam.getActivity(String.valueOf(i + 1)).getClass());
		}
		// The last tab selected is tab 4, so the title shows the Manage string.
		assertEquals(getString(R.string.Manage), home.mTitleView.getText());
		nextStartedActivity();
		home.mSettingsButton.performClick();
		Intent search = nextStartedActivity();
		assertEquals(DalrivikSearchFragmentActivity.class.getName(), search.getComponent().getClassName());
		// Search is opened with TYPE_CLASS as its type.
		assertEquals(DalrivikBaseActivity.TYPE_CLASS, search.getIntExtra("type", 0));
		home.mDownloadButton.performClick();
		assertEquals(DalrivikDownloadActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
	}

	private static String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void homePageTilesAndBannerRouteByStatus() throws Exception {
		DalrivikHomeActivity home = launch().get();
		Activity tab = home.lam.getActivity("1");
		nextStartedActivity();
		tab.findViewById(R.id.home_img1_button).performClick();
		Intent list = nextStartedActivity();
		assertEquals(DalrivikListActivity.class.getName(), list.getComponent().getClassName());
		// Tile 1 opens list 201 as a subject list (top -100), tile 2 the detail of 102, and tile 3
		// a browser URL.
		assertEquals(201, list.getIntExtra("id", 0));
		assertEquals(-100, list.getIntExtra("top", 0));
		tab.findViewById(R.id.home_img2_button).performClick();
		Intent detail = nextStartedActivity();
		assertEquals(102, ((GameItem) detail.getSerializableExtra("gameItem")).getId());
		tab.findViewById(R.id.home_img3_button).performClick();
		Intent browser = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.gamehub.example/event3", browser.getDataString());
		// With activity checking on, no browser resolves and the tap starts nothing. Checking is
		// turned off again so later starts pass unchecked.
		shadowOf(home.getApplication()).checkActivities(true);
		tab.findViewById(R.id.home_img3_button).performClick();
		assertNull(nextStartedActivity());
		shadowOf(home.getApplication()).checkActivities(false);

		View gallery = tab.findViewById(R.id.flinggallery);
		// A down and up touch on the banner gallery, 50 ms apart, counts as a tap and opens list
		// 201.
		long t = android.os.SystemClock.uptimeMillis();
		gallery.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		gallery.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(201, nextStartedActivity().getIntExtra("id", 0));

		View more = null;
		// The section whose header reads the "more" string gives its parent's img6 button; if
		// several headers match, the last one wins.
		for (View v : allViews(tab.getWindow().getDecorView())) {
			if (v instanceof TextView && getString(R.string.more).equals(((TextView) v).getText().toString())) {
				more = ((View) v.getParent()).findViewById(R.id.home_img6_button);
			}
		}
		more.performClick();
		assertEquals(DalrivikAlbumsActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
	}

	private static List<View> allViews(View view) {
		// Collects the view and all its descendants, depth first, with the root first.
		List<View> views = new java.util.ArrayList<View>();
		views.add(view);
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				views.addAll(allViews(((android.view.ViewGroup) view).getChildAt(i)));
			}
		}
		return views;
	}

	@Test
	public void homePageShowsFailureAndNoNetworkPanelsAndRetries() throws Exception {
		String server = System.getProperty("dalrivik.server");
		// Pointing the server property at port 1 makes requests fail. The original value is
		// restored once the failure panel shows, before the retry.
		System.setProperty("dalrivik.server", "http://127.0.0.1:1");
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		Intent next = nextStartedActivity(splash.get(), 20000);
		DalrivikHomeActivity home = Robolectric.buildActivity(DalrivikHomeActivity.class, next).setup().get();
		final Activity tab = home.lam.getActivity("1");
		idleUntil(() -> tab.findViewById(R.id.prompt_failure).getVisibility() == View.VISIBLE, 20000);
		System.setProperty("dalrivik.server", server);
		resetAgent();
		tab.findViewById(R.id.retry_button).performClick();
		// Both the failure and loading panels must be gone, which means the retry finished
		// loading.
		idleUntil(() -> tab.findViewById(R.id.prompt_failure).getVisibility() == View.GONE
				&& tab.findViewById(R.id.loading_LinearLayout).getVisibility() == View.GONE, 20000);

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline, a refresh shows the no-network panel; tapping its text opens Wi-Fi settings.
		shadowOf(cm).setActiveNetworkInfo(null);
		home.refresh();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.unnetwork_linear).getVisibility());
		tab.findViewById(R.id.unnetwork_string).performClick();
		assertEquals("android.settings.WIFI_SETTINGS", nextStartedActivity().getAction());
	}

	@Test
	public void menuKeyOpensThePopupWithRefreshSettingsFeedbackAndAbout() throws Exception {
		DalrivikHomeActivity home = launch().get();
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView menu = (ListView) popup.getContentView().findViewById(R.id.menu_listView);
		assertEquals(4, menu.getAdapter().getCount());
		// The popup has four entries, the last being 关于 (About).
		assertEquals("关于", menu.getAdapter().getItem(3));

		// Entry 0 refreshes tab 1, showing its loading panel, and dismisses the popup.
		menu.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, home.lam.getActivity("1").findViewById(R.id.loading_LinearLayout).getVisibility());
		assertFalse(popup.isShowing());
		nextStartedActivity();
		home.mSettingsButton.performClick();
		assertEquals(DalrivikSearchFragmentActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		// The popup is opened again and the earlier list reference is reused. Entry 1 starts
		// settings and nothing else.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		menu.performItemClick(null, 1, 1);
		assertEquals(DalrivikSettingsActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		assertNull(nextStartedActivity());
		menu.performItemClick(null, 3, 3);
		TextView version = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.version_text);
		assertEquals("版本：1.0", version.getText().toString());
	}

	@Test
	public void backTwiceExitsClearsNotificationsAndEndsTheProcess() throws Exception {
		DalrivikHomeActivity home = launch().get();
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// This notification must be gone after exit, because exit clears all notifications.
		nm.notify(7, new android.app.Notification());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first Back only shows the "press again" toast. The second finishes home and kills
		// the process.
		idleUntil(() -> "再按一次退出程序".equals(latestToast()), 5000);
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
		idleUntil(() -> ShadowProcess.wasKilled(android.os.Process.myPid()), 5000);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void pendingUpdatesShowTheManageBadgeAndANotificationThatOpensTheUpdatesList() throws Exception {
		// An installed copy of driftking at versionCode 1 is what makes the Manage badge show and
		// posts notification 1000.
		PackageInfo old = new PackageInfo();
		old.packageName = "com.gamehub.driftking";
		old.versionCode = 1;
		old.applicationInfo = new android.content.pm.ApplicationInfo();
		old.applicationInfo.packageName = old.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(old);
		DalrivikHomeActivity home = launch().get();
		View badge = home.mHost.getTabWidget().getChildAt(3).findViewById(R.id.tab_tishi);
		assertEquals(View.VISIBLE, badge.getVisibility());
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent open = shadowOf(shadowOf(nm).getNotification(1000).contentIntent).getSavedIntent();
		// That notification opens the update list.
		assertEquals(DalrivikUpdateListActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void pushListOpensWithTheTitleBarAndTheDoorOpensOnABaseScreen() throws Exception {
		DalrivikPushListActivity push = Robolectric.buildActivity(DalrivikPushListActivity.class).setup().get();
		assertEquals(View.VISIBLE, push.findViewById(R.id.title_layout).getVisibility());
		// startOpenDoor fills the door layout with two children and starts an animation on the
		// first.
		push.startOpenDoor();
		LinearLayout door = (LinearLayout) push.findViewById(R.id.open_layout);
		assertEquals(2, door.getChildCount());
		assertNotNull(door.getChildAt(0).getAnimation());
	}
}
