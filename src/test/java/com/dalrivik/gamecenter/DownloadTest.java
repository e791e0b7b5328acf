/*
 * Drives the list's download buttons and the downloads screen against the harness's test server.
 * It checks that queued downloads run one at a time and that a pause or a network change resumes
 * with HTTP Range requests. It also checks that finished tasks can be selected and deleted, and
 * that exit can keep downloads running or pause them. Downloads proceed on background work, so
 * each step clicks a row button and then polls with idleUntil or waitForButton until the row label
 * or the saved file settles. The server's downloads log holds each request as package name plus
 * byte range, and its stats log holds report calls; assertions read both only after the UI has
 * settled.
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
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

public class DownloadTest extends DownloadHarness {

	@Test
	public void downloadsRunOneAtATimeIntoExternalStorageWithNotificationsAndReports() throws Exception {
		launch();
		ListView list = openList(2);
		// Two clicks in a row: the second download is queued behind the first, so 105 reports WAIT
		// while 106 is running.
		rowButton(list, 106).performClick();
		rowButton(list, 105).performClick();
		assertEquals(DownloadManager.WAIT, state(105).getAppStatus());
		waitForButton(list, 106, "安装");
		waitForButton(list, 105, "安装");
		assertSameAsServed(106);
		assertSameAsServed(105);
		String log = server().downloads.toString();
		// The comparison uses lastIndexOf on each package's full-range (bytes=0-) request. It
		// holds only if gemcrush (106) made its last fresh request before numberpuzzle (105),
		// which means the queue kept click order.
		assertTrue(log.lastIndexOf("gemcrush.apk bytes=0-") < log.lastIndexOf("numberpuzzle.apk bytes=0-"));
		// The size recorded by DownloadFileSchedule must equal the bytes on disk, so the stored
		// progress and the file agree.
		assertEquals(saved(106).length(), DownloadFileSchedule.getInstance(app).getData(106).getFileDownloadSize());

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The finish notification is posted under the game id. The Intent saved in its
		// PendingIntent is replayed to start the downloads screen the way a tap would.
		Intent finished = shadowOf(shadowOf(nm).getNotification(106).contentIntent).getSavedIntent();
		DalrivikDownloadActivity downloads = Robolectric.buildActivity(DalrivikDownloadActivity.class, finished).setup().get();
		// Page 1 of the pager is the finished tab, so the notification must land there rather than
		// on page 0.
		assertEquals(1, ((ViewPager) downloads.findViewById(R.id.dl_vPager)).getCurrentItem());

		// Reports are sent in the background, so the test waits for 106's down_ok entry before it
		// checks 105's down_nu entry.
		idleUntil(() -> server().stats.toString().contains("c=down_ok&game_id=106"), 10000);
		assertTrue(server().stats.toString().contains("c=down_nu&game_id=105"));
	}

	@Test
	public void pauseAndWifiLossStopTheDownloadAndItResumesFromWhereItWasWithRange() throws Exception {
		// network(true, false) gives a Wi-Fi connection; switching it to (false, true) below is
		// what counts as losing Wi-Fi.
		network(true, false);
		final ListView list = openList(2);
		rowButton(list, 106).performClick();
		// Some progress is required first, so that the pause leaves a partial file rather than an
		// empty one.
		idleUntil(() -> state(106).getFileDownPrecent() > 0, 20000);
		// A second click on the same button pauses the download; the label becomes 继续 (continue).
		rowButton(list, 106).performClick();
		waitForButton(list, 106, "继续");
		// The file length is read only after the work thread is gone; before that the partial size
		// could still grow.
		idleUntil(() -> DownloadManager.getInstance(app).getDlservice().getWorkThread() == null, 20000);
		long partial = saved(106).length();
		assertTrue(partial > 0 && partial < server().packageFile(server().game(106)).length());

		rowButton(list, 106).performClick();
		// Progress after resuming must pass the fraction already on disk. For example, 300 of 1000
		// bytes gives (int) 30, so the poll waits for more than 30 percent before Wi-Fi is
		// dropped.
		idleUntil(() -> state(106).getFileDownPrecent() > (int) (100 * partial / server().packageFile(server().game(106)).length()), 20000);
		// With a mobile-only connection the service pauses by itself (BG_PAUSE) and ends its
		// thread, without any user pause.
		network(false, true);
		idleUntil(() -> state(106).getAppStatus() == DownloadManager.BG_PAUSE
				&& DownloadManager.getInstance(app).getDlservice().getWorkThread() == null, 20000);
		// Restoring Wi-Fi alone must carry the download on to 安装 (install); no button is clicked
		// here.
		network(true, false);
		waitForButton(list, 106, "安装");
		assertSameAsServed(106);
		// Requests for gemcrush whose range does not start at 0 are counted. There must be exactly
		// two: one for the manual resume and one for the Wi-Fi return, both continuing from the
		// saved offset.
		int ranged = 0;
		for (String request : server().downloads) {
			if (request.startsWith("com.gamehub.gemcrush.apk bytes=") && !request.contains("bytes=0-")) {
				ranged++;
			}
		}
		assertEquals(2, ranged);
	}

	@Test
	public void theDownloadsScreenAsksBeforeMobileDownloadsAndOffersWifiSettingsWithoutNetwork() throws Exception {
		ListView list = openList(2);
		// Each game is started and then paused at once, so both rows stay in the unfinished tab.
		for (long gid : new long[] { 107, 105 }) {
			rowButton(list, gid).performClick();
			rowButton(list, gid).performClick();
			waitForButton(list, gid, "继续");
		}
		DalrivikDownloadActivity downloads = Robolectric.buildActivity(DalrivikDownloadActivity.class).setup().get();
		// Child 0 of the pager is the unfinished tab; its rows are tagged with the game id as a
		// Long.
		final ListView unfinished = (ListView) ((ViewPager) downloads.findViewById(R.id.dl_vPager)).getChildAt(0)
				.findViewById(R.id.listview);
		idleUntil(() -> unfinished.getChildCount() == 2, 5000);

		// A mobile-only connection with the G23 notify preference on makes resuming ask for
		// confirmation with the mobile_msg text.
		network(false, true);
		DalrivikPrefences.setG23Notify(app, true);
		unfinished.findViewWithTag(107L).findViewById(R.id.dl_app_btn).performClick();
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
		assertEquals(app.getString(R.string.mobile_msg), message.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// Accepting the prompt lets 107 finish over mobile data, shown by the saved file reaching
		// the served size.
		idleUntil(() -> saved(107).length() == server().packageFile(server().game(107)).length(), 30000);

		// With no network at all, resuming shows un_network instead. Its positive button opens
		// Wi-Fi settings and leaves 105 in PAUSE.
		network(false, false);
		unfinished.findViewWithTag(105L).findViewById(R.id.dl_app_btn).performClick();
		message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
		assertEquals(app.getString(R.string.un_network), message.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals("android.settings.WIFI_SETTINGS", nextStartedActivity().getAction());
		assertEquals(DownloadManager.PAUSE, state(105).getAppStatus());
	}

	@Test
	public void theDownloadsScreenSelectsAllAndDeletesAfterConfirmingOnce() throws Exception {
		ListView list = openList(2);
		for (long gid : new long[] { 106, 105 }) {
			rowButton(list, gid).performClick();
		}
		waitForButton(list, 106, "安装");
		waitForButton(list, 105, "安装");
		DalrivikDownloadActivity downloads = finishedDownloads();
		final ViewPager pager = (ViewPager) downloads.findViewById(R.id.dl_vPager);
		idleUntil(() -> pager.findViewWithTag(105L) != null && pager.findViewWithTag(106L) != null, 10000);
		// The selection underline must be a bitmap drawable whose top-left pixel is fully opaque
		// (alpha 255).
		android.graphics.Bitmap line = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) downloads
				.findViewById(R.id.dl_select_line)).getDrawable()).getBitmap();
		assertEquals(255, android.graphics.Color.alpha(line.getPixel(0, 0)));
		// Select-all counts both finished rows in the title, "已选择2项" (2 items selected), and shows
		// the selection title bar.
		downloads.findViewById(R.id.dl_select_all_layout).performClick();
		assertEquals("已选择2项", ((TextView) downloads.findViewById(R.id.dl_select_title_tv)).getText().toString());
		assertEquals(View.VISIBLE, downloads.findViewById(R.id.dl_title_select_layout).getVisibility());

		downloads.findViewById(R.id.dl_delete).performClick();
		android.app.Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定删除选中的2个任务吗？", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
		// The "don't ask again" box starts unchecked and is ticked before confirming. Here the
		// negative button is the one that performs the delete, since rows and files vanish
		// afterwards.
		android.widget.CheckBox noTip = (android.widget.CheckBox) confirm.findViewById(R.id.dialog_checkbox);
		assertFalse(noTip.isChecked());
		noTip.performClick();
		confirm.findViewById(R.id.negativeButton).performClick();
		idleUntil(() -> pager.findViewWithTag(105L) == null && pager.findViewWithTag(106L) == null, 10000);
		assertFalse(saved(105).exists() || saved(106).exists());
		// The ticked box is persisted: getDeleteNotify now reads false.
		assertFalse(DalrivikPrefences.getDeleteNotify(app));
	}

	@Test
	public void aTappedFinishedRowOpensItsDeleteAreaAndTheRowsAfterADeleteStillOpen() throws Exception {
		ListView list = openList(2);
		rowButton(list, 106).performClick();
		rowButton(list, 105).performClick();
		waitForButton(list, 105, "安装");
		DalrivikDownloadActivity downloads = finishedDownloads();
		final ViewPager pager = (ViewPager) downloads.findViewById(R.id.dl_vPager);
		idleUntil(() -> pager.findViewWithTag(105L) != null && pager.findViewWithTag(106L) != null, 10000);
		// The finished tab's list is reached as the parent of a row found by its tag.
		final ListView rows = (ListView) pager.findViewWithTag(105L).getParent();
		View first = rows.getChildAt(0);
		first.performClick();
		View delete = first.findViewById(R.id.dl_item_expan_view);
		assertEquals(View.VISIBLE, delete.getVisibility());
		// The delete area gets a raw down and up touch at (5, 5), 50 ms apart. This goes through
		// the view's touch handling rather than performClick.
		long t = android.os.SystemClock.uptimeMillis();
		delete.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
		delete.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
		// After one row is removed, the row left in position 0 must still expand when tapped.
		idleUntil(() -> rows.getChildCount() == 1, 5000);
		rows.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.dl_item_expan_view).getVisibility());
	}

	@Test
	public void aDownloadDeletedWhileWifiIsDownStaysDeletedAndTheOthersGoOnWhenWifiReturns() throws Exception {
		network(true, false);
		ListView list = openList(2);
		rowButton(list, 106).performClick();
		rowButton(list, 105).performClick();
		// 106 is left part-way, then Wi-Fi is dropped until the service has background-paused and
		// stopped its thread.
		idleUntil(() -> state(106).getFileDownPrecent() > 0, 20000);
		network(false, true);
		idleUntil(() -> state(106).getAppStatus() == DownloadManager.BG_PAUSE
				&& DownloadManager.getInstance(app).getDlservice().getWorkThread() == null, 20000);
		// The delete happens while 106 is in BG_PAUSE, the state that Wi-Fi returning would
		// otherwise resume.
		DownloadManager.getInstance(app).delete(106);
		network(true, false);
		waitForButton(list, 105, "安装");
		// Once Wi-Fi is back, 105 completes while 106's file is not written again.
		assertFalse(saved(106).exists());
	}

	/** Two downloads from the list, then Back twice on the home screen: the exit dialog. */
	private android.app.Dialog exitWithDownloads(DalrivikHomeActivity home, ListView list) throws Exception {
		rowButton(list, 106).performClick();
		rowButton(list, 105).performClick();
		// The count badge reading 2 confirms both downloads were registered before Back is pressed
		// twice.
		idleUntil(() -> "2".equals(home.mDownNum.getText().toString()), 5000);
		home.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void exitingWhileDownloadsWaitAsksAndCanKeepThemRunningInTheBackground() throws Exception {
		DalrivikHomeActivity home = launch().get();
		ListView list = openList(2);
		android.app.Dialog exit = exitWithDownloads(home, list);
		assertEquals(app.getString(R.string.finsh_prompt), ((TextView) exit.findViewById(R.id.message)).getText().toString());
		// The checkbox in the exit dialog starts checked.
		assertTrue(((android.widget.CheckBox) exit.findViewById(R.id.dialog_checkbox)).isChecked());
		// Any activity already started is drained, so the next read sees only what the negative
		// button starts.
		nextStartedActivity();
		// The negative button sends the user to the home screen (CATEGORY_HOME) without finishing
		// the activity, and the downloads go on to 安装.
		exit.findViewById(R.id.negativeButton).performClick();
		assertTrue(nextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertFalse(home.isFinishing());
		waitForButton(list, 105, "安装");
	}

	@Test
	public void pauseAndExitPausesTheDownloadsAndEndsTheProcess() throws Exception {
		ListView list = openList(2);
		// The positive button pauses both downloads (label 继续) and then kills the process.
		exitWithDownloads(launch().get(), list).findViewById(R.id.positiveButton).performClick();
		waitForButton(list, 106, "继续");
		waitForButton(list, 105, "继续");
		idleUntil(() -> org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()), 5000);
	}
}
