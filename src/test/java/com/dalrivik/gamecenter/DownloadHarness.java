/*
 * Adds download-test helpers on top of AppHarness. Some open the category list or the
 * finished-downloads screen, find a game's row and button by its id, and wait for the button's
 * label to change. Others compare the file saved on the device with the one the server serves,
 * read DownloadManager's record for a game, switch the shadow network between wifi, mobile and
 * none, and make the shadow package manager report a game as installed.
 */
package com.dalrivik.gamecenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivik.gamecenter.dao.DownloadFileSchedule;
import com.dalrivik.gamecenter.data.GameItem;
import com.dalrivik.gamecenter.util.DalrivikPrefences;
import com.dalrivik.gamecenter.util.DownloadManager;
import com.dalrivik.gamecenter.util.StorageUtil;
import com.dalrivik.gamecenter.widget.DalrivikPullRefreshListView;
import com.dalrivik.gamecenter.widget.GameItemView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

/** The downloads as the user starts them, and what the host does around them. */
public abstract class DownloadHarness extends AppHarness {

	final Application app = RuntimeEnvironment.getApplication();

	/** The category list as the user sees it, its rows loaded. */
	ListView openList(int category) throws Exception {
		// top is passed as 0 - 1, that is -1.
		Intent intent = new Intent(app, DalrivikListActivity.class).putExtra("id", category).putExtra("top", 0 - 1);
		DalrivikListActivity activity = Robolectric.buildActivity(DalrivikListActivity.class, intent).setup().get();
		final ListView list = ((DalrivikPullRefreshListView) activity.findViewById(R.id.pullListView)).getRefreshableView();
		// Waits until exactly three rows are laid out; any other row count times out after 20 s
		// with an AssertionError.
		idleUntil(() -> list.getChildCount() == 3, 20000);
		return list;
	}

	/** The downloads screen on its finished tab, as the "download finished" notification opens it. */
	DalrivikDownloadActivity finishedDownloads() {
		Intent intent = new Intent(app, DalrivikDownloadActivity.class).putExtra("DalrivikDownloadActivity", 1);
		return Robolectric.buildActivity(DalrivikDownloadActivity.class, intent).setup().get();
	}

	static Button rowButton(ListView list, long gid) {
		// Rows are found by a tag that must equal the boxed Long gid. When no row matches, the
		// cast succeeds on null and findViewById throws.
		return (Button) ((GameItemView) list.findViewWithTag(gid)).findViewById(R.id.down_button);
	}

	static void waitForButton(final ListView list, final long gid, final String text) throws Exception {
		// The row is looked up again on each check, so a row that is rebound during the wait is
		// still found.
		idleUntil(() -> text.equals(rowButton(list, gid).getText().toString()), 30000);
	}

	File saved(long gid) {
		JSONObject game = server().game(gid);
		// The expected path joins StorageUtil's save directory for the game's package with the
		// name of the file the server serves.
		return new File(StorageUtil.getPathSaveFile(game.optString("package")), server().packageFile(game).getName());
	}

	void assertSameAsServed(long gid) throws Exception {
		// A byte-for-byte comparison of the served package with the saved file.
		assertArrayEquals(Files.readAllBytes(server().packageFile(server().game(gid)).toPath()),
				Files.readAllBytes(saved(gid).toPath()));
	}

	GameItem state(long gid) {
		// A fresh item carrying only the id is handed to DownloadManager.getDownloadData and then
		// returned for the test to read.
		GameItem item = new GameItem();
		item.setId(gid);
		DownloadManager.getInstance(app).getDownloadData(item);
		return item;
	}

	void network(boolean wifi, boolean mobile) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, wifi);
		NetworkInfo mobileInfo = ShadowNetworkInfo.newInstance(mobile ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, mobile);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileInfo);
		// Wifi wins when both are up; when neither is, no network is active.
		shadowOf(cm).setActiveNetworkInfo(wifi ? wifiInfo : mobile ? mobileInfo : null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling lets the receivers of the connectivity broadcast run before the method returns.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** What the package installer does once the user confirms: the package is there, and says so. */
	void packageInstalled(long gid) {
		JSONObject game = server().game(gid);
		PackageInfo info = new PackageInfo();
		info.packageName = game.optString("package");
		info.versionCode = game.optInt("versionCode");
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
		// The package is registered before the broadcast, so a receiver that looks it up finds it;
		// unlike network(), this method does not idle the looper.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + info.packageName)));
	}

}
