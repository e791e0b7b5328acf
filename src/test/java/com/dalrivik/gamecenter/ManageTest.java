/*
 * Robolectric tests for the management tab and the screens it opens: the update list, the
 * uninstall and move lists, and settings. Before each test, three packages are registered with the
 * shadow package manager so that the server's catalog finds two of them outdated. Tests click
 * views, wait with idleUntil for background work to settle, and read started intents with
 * nextStartedActivity. Uninstalls are simulated by removed, which screens learn of through a
 * broadcast. Tests that point the dalrivik.server property at an unreachable port restore it and
 * call resetAgent in a finally block, so later requests reach the usual server.
 */
package com.dalrivik.gamecenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivik.gamecenter.data.GameItem;
import com.dalrivik.gamecenter.util.DalrivikPrefences;
import com.dalrivik.gamecenter.util.DownloadManager;
import com.dalrivik.gamecenter.widget.DalrivikPullRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ManageTest extends DownloadHarness {

	/** Two installed games older than the server's and one current. */
	@Before
	public void installApps() {
		install("com.gamehub.driftking", 1);
		install("com.gamehub.gomoku", 1);
		install("com.gamehub.chinesechess", 5);
	}

	/**
	 * Builds the smallest PackageInfo the screens read, with the version name derived from the
	 * code (1 gives "0.1") and an APK path under /data/app. Registering it through the shadow
	 * makes PackageManager queries return it.
	 */
	private void install(String pkg, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		info.versionName = "0." + versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.sourceDir = "/data/app/" + pkg + ".apk";
		info.applicationInfo.publicSourceDir = info.applicationInfo.sourceDir;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/**
	 * Deletes the package before broadcasting, so a receiver that re-queries the package manager
	 * already finds it gone. The "package:<pkg>" data Uri is the form ACTION_PACKAGE_REMOVED
	 * carries.
	 */
	private void removed(String pkg) {
		shadowOf(app.getPackageManager()).deletePackage(pkg);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
	}

	/**
	 * Throws ClassCastException if the id does not name a TextView.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void manageTabCountsUpdatesShowsStorageAndOpensItsScreens() throws Exception {
		ActivityController<DalrivikManageFragmentActivity> controller = Robolectric.buildActivity(DalrivikManageFragmentActivity.class).setup();
		DalrivikManageFragmentActivity manage = controller.get();
		// Checked right after setup with no idling, so the storage line must be filled in while
		// the activity is created.
		assertEquals("已用195.31MB，可用195.31MB", text(manage.getWindow().getDecorView(), R.id.internal_usage));
		final List<Message> pings = new ArrayList<Message>();
		manage.refresh(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				pings.add(msg);
			}
		});
		// The badge must reach "2", one for each package installed at versionCode 1.
		idleUntil(() -> "2".equals(text(manage.getWindow().getDecorView(), R.id.menu_local_shortcut_number_update)), 20000);
		assertFalse(pings.isEmpty());

		// Rows and target screens are paired by index. Delete (1) and move (2) open the same
		// activity and are told apart by the "options" extra, which equals the index; appList uses
		// the same values.
		int[] rows = { R.id.update_rl, R.id.delete_rl, R.id.move_rl, R.id.soft_setting_rl };
		Class<?>[] screens = { DalrivikUpdateListActivity.class, DalrivikDeleteOrMoveListActivity.class,
				DalrivikDeleteOrMoveListActivity.class, DalrivikSettingsActivity.class };
		for (int i = 0; i < rows.length; i++) {
			manage.findViewById(rows[i]).performClick();
			Intent next = nextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			if (i == 1 || i == 2) {
				assertEquals(i, next.getIntExtra("options", 0));
			}
		}

		// The manage activity is paused, the delete screen opens, gomoku is removed and the manage
		// activity resumes. The badge must then drop from 2 to 1, which shows the count is
		// recomputed on return.
		manage.findViewById(R.id.delete_rl).performClick();
		controller.pause();
		Robolectric.buildActivity(DalrivikDeleteOrMoveListActivity.class, nextStartedActivity()).setup();
		removed("com.gamehub.gomoku");
		controller.resume();
		idleUntil(() -> "1".equals(text(manage.getWindow().getDecorView(), R.id.menu_local_shortcut_number_update)), 5000);
	}

	/** The updates screen's list, once it shows the two installed apps that have a newer version. */
	private static ListView updatesList(Activity updates) throws Exception {
		// getRefreshableView returns the inner ListView that holds the adapter.
		final ListView list = ((DalrivikPullRefreshListView) updates.findViewById(R.id.update_pullListView)).getRefreshableView();
		// The wait ends only at exactly two rows, driftking and gomoku, so a partly loaded list is
		// never returned.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 20000);
		return list;
	}

	@Test
	public void updatesListShowsTheOlderAppsUpdatesAllAndFollowsRemovals() throws Exception {
		network(true, false);
		final Activity updates = Robolectric.buildActivity(DalrivikUpdateListActivity.class).setup().get();
		final ListView list = updatesList(updates);
		// The first row opens the detail screen for game 109.
		list.performItemClick(null, 0, 0);
		assertEquals(109, ((GameItem) nextStartedActivity().getSerializableExtra("gameItem")).getId());

		updates.findViewById(R.id.updateall_info_btn).performClick();
		assertEquals("确定全部更新？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message));
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// Read right after the confirm click with no idling: item 113 is then in
		// DownloadManager.WAIT.
		assertEquals(DownloadManager.WAIT, state(113).getAppStatus());
		// Each download is complete once its saved file is as long as the server's package file
		// for that game.
		idleUntil(() -> saved(109).length() == server().packageFile(server().game(109)).length()
				&& saved(113).length() == server().packageFile(server().game(113)).length(), 30000);
		idleUntil(() -> list.getAdapter().getCount() == 0, 5000);

		// A fresh screen lists both games again, because the package manager still reports
		// versionCode 1 for them.
		final Activity again = Robolectric.buildActivity(DalrivikUpdateListActivity.class).setup().get();
		final ListView relisted = updatesList(again);
		removed("com.gamehub.gomoku");
		idleUntil(() -> relisted.getAdapter().getCount() == 1, 5000);

		View pullView = again.findViewById(R.id.update_pullListView);
		// The pull header is taken to be the first child of the pull view.
		final View header = ((android.view.ViewGroup) pullView).getChildAt(0);
		// A pull empties the list at once (0 rows); the reload then restores the one remaining row
		// and hides the header.
		pull(pullView, true);
		assertEquals(0, relisted.getCount());
		idleUntil(() -> relisted.getAdapter().getCount() == 1 && header.getVisibility() == View.GONE, 20000);
		// With network(false, false) the pull shows no header at all.
		network(false, false);
		pull(pullView, true);
		assertEquals(View.GONE, header.getVisibility());
		network(true, false);
		// Port 1 on loopback refuses connections, so the reload fails and the failure prompt must
		// appear while the header stays hidden. resetAgent makes the client pick up the changed
		// property and, in finally, the restored one.
		String server = System.getProperty("dalrivik.server");
		System.setProperty("dalrivik.server", "http://127.0.0.1:1");
		resetAgent();
		try {
			pull(pullView, true);
			idleUntil(() -> again.findViewById(R.id.prompt_failure).getVisibility() == View.VISIBLE, 20000);
			assertEquals(View.GONE, header.getVisibility());
		} finally {
			System.setProperty("dalrivik.server", server);
			resetAgent();
		}
	}

	@Test
	public void updateAllOnMobileWarnsFirst() throws Exception {
		network(false, true);
		final Activity updates = Robolectric.buildActivity(DalrivikUpdateListActivity.class).setup().get();
		// The list is fetched only to wait until both rows are loaded before clicking.
		final ListView list = updatesList(updates);
		updates.findViewById(R.id.updateall_info_btn).performClick();
		// With network(false, true) the mobile-data warning comes first; accepting it leads to the
		// same confirm dialog as in the other test.
		assertEquals(app.getString(R.string.mobile_msg), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message));
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals("确定全部更新？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message));
	}

	/**
	 * options 1 opens the uninstall list and 2 the move list. The wait also requires three
	 * laid-out child views, because row searches children, not the adapter.
	 */
	private ListView appList(int options) throws Exception {
		Intent intent = new Intent(app, DalrivikDeleteOrMoveListActivity.class).putExtra("options", options);
		Activity screen = Robolectric.buildActivity(DalrivikDeleteOrMoveListActivity.class, intent).setup().get();
		final ListView list = ((DalrivikPullRefreshListView) screen.findViewById(R.id.delete_pullListView)).getRefreshableView();
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 && list.getChildCount() == 3, 20000);
		return list;
	}

	/**
	 * Matches on the title text, which the tests compare with package names; throws AssertionError
	 * if no visible row matches.
	 */
	private static View row(ListView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (title.equals(text(list.getChildAt(i), R.id.delete_or_move_appTitle))) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + title);
	}

	@Test
	public void uninstallListUsesTheSystemUninstallerAndFollowsRemovals() throws Exception {
		final ListView list = appList(1);
		row(list, "com.gamehub.gomoku").findViewById(R.id.delete_or_move_type_linear).performClick();
		Intent uninstall = nextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.gamehub.gomoku", uninstall.getDataString());
		removed("com.gamehub.gomoku");
		// The removal broadcast shrinks the list from 3 rows to 2.
		idleUntil(() -> list.getAdapter().getCount() == 2, 5000);

		// With auto-install on, the uninstaller intent is started only after background work, so
		// the test waits for it instead of reading it at once.
		DalrivikPrefences.setAutoInstall(app, true);
		row(list, "com.gamehub.driftking").findViewById(R.id.delete_or_move_type_linear).performClick();
		idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
		assertEquals("package:com.gamehub.driftking", nextStartedActivity().getDataString());
	}

	@Test
	public void moveListOpensTheAppDetailsScreen() throws Exception {
		// The move list hands the package to the system app-details screen.
		ListView list = appList(2);
		row(list, "com.gamehub.chinesechess").findViewById(R.id.delete_or_move_type_linear).performClick();
		Intent details = nextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:com.gamehub.chinesechess", details.getDataString());
	}

	@Test
	public void settingsTogglesPersistRootOnlyTogglesFallBackAndCacheAndVersionAnswer() throws Exception {
		Activity settings = Robolectric.buildActivity(DalrivikSettingsActivity.class).setup().get();
		int[] rows = { R.id.g2g3_rl, R.id.app_notify_rl, R.id.installok_auto_delfile_rl, R.id.delete_download_task_rl };
		int[] boxes = { R.id.g2g3_setting_checkbox, R.id.app_notify__setting_checkbox,
				R.id.installok_auto_delfile__setting_checkbox, R.id.delete_download_task_setting_checkbox };
		boolean[] before = new boolean[rows.length];
		// Each of the four toggles is clicked once. A new activity must show the opposite of every
		// original state, which proves the values were saved and not only shown.
		for (int i = 0; i < rows.length; i++) {
			before[i] = ((CheckBox) settings.findViewById(boxes[i])).isChecked();
			settings.findViewById(rows[i]).performClick();
		}
		Activity again = Robolectric.buildActivity(DalrivikSettingsActivity.class).setup().get();
		for (int i = 0; i < rows.length; i++) {
			assertEquals(!before[i], ((CheckBox) again.findViewById(boxes[i])).isChecked());
		}

		for (int[] rootOnly : new int[][] { { R.id.download_autoinstall_rl, R.id.download_autoinstall__setting_checkbox },
				{ R.id.install_local_rl, R.id.install_local_setting_checkbox } }) {
			final CheckBox box = (CheckBox) again.findViewById(rootOnly[1]);
			again.findViewById(rootOnly[0]).performClick();
			idleUntil(() -> !box.isChecked() && "您的手机没有root权限".equals(latestToast()), 10000);
		}
		assertFalse(DalrivikPrefences.getAutoInstall(app) || DalrivikPrefences.getInstallToSdcard(app));

		again.findViewById(R.id.clear_cache_data_rl).performClick();
		idleUntil(() -> app.getString(R.string.setting_clear_success).equals(latestToast()), 10000);
		// The published client is the current one, so the version check reports that the app is up
		// to date.
		again.findViewById(R.id.check_version_rl).performClick();
		idleUntil(() -> "当前已是最新版本...".equals(latestToast()), 10000);
	}

	@Test
	public void aNewerClientIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		// Publishes version 2, "1.1", so the check finds a newer client. finally restores 1, "1.0"
		// for the other tests.
		server().publishClient(2, "1.1");
		try {
			Activity settings = Robolectric.buildActivity(DalrivikSettingsActivity.class).setup().get();
			settings.findViewById(R.id.check_version_rl).performClick();
			idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shadowOf(offer).getTitle().toString().endsWith("1.1"));
			// Accepting the offer downloads the client and starts an installer intent with the APK
			// MIME type. Its file must match the server's package for this app byte for byte; the
			// package file is looked up by a JSONObject whose "package" key holds the app's own
			// package name.
			offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
			Intent installer = nextStartedActivity();
			assertEquals("application/vnd.android.package-archive", installer.getType());
			File served = server().packageFile(new JSONObject().put("package", app.getPackageName()));
			assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
		} finally {
			server().publishClient(1, "1.0");
		}
	}
}
