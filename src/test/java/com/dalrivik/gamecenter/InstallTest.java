/*
 * Takes finished downloads through installation: the finished tab's install button, the
 * auto-install setting, a package file that has gone missing, and a data package. download starts
 * a game from a list and waits for its 安装 label. finishedRows opens the downloads screen the way
 * the finish notification does and checks that it lands on page 1; tip reads a row's label by its
 * game-id tag. The harness's packageInstalled stands for the system's package-added event; after
 * it, rows switch to 打开 (open) and, with auto-delete on, the apk file is removed.
 */
package com.dalrivik.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivik.gamecenter.util.DalrivikPrefences;
import com.dalrivik.gamecenter.util.DownloadManager;

import org.junit.Test;

import java.io.File;

/** Installing what was downloaded; the downloads are started as in DownloadTest. */
public class InstallTest extends DownloadHarness {

	/** The finished tab's list, as the "download finished" notification opens it. */
	private ViewPager finishedRows() throws Exception {
		ViewPager pager = (ViewPager) finishedDownloads().findViewById(R.id.dl_vPager);
		assertEquals(1, pager.getCurrentItem());
		return pager;
	}

	private static String tip(ViewPager rows, long gid) {
		return ((TextView) rows.findViewWithTag(gid).findViewById(R.id.dl_app_btn_tip)).getText().toString();
	}

	private void download(ListView list, long gid) throws Exception {
		rowButton(list, gid).performClick();
		waitForButton(list, gid, "安装");
	}

	@Test
	public void theSystemInstallerInstallsThePackageAddedBroadcastMarksItAndTheOpenButtonLaunchesIt() throws Exception {
		launch();
		// Auto-delete is on, so the apk must vanish once installation is reported.
		DalrivikPrefences.setAutoDelete(app, true);
		ListView list = openList(4);
		download(list, 113);
		final ViewPager rows = finishedRows();
		idleUntil(() -> rows.findViewWithTag(113L) != null, 10000);
		assertEquals("安装", tip(rows, 113));
		rows.findViewWithTag(113L).findViewById(R.id.dl_app_btn).performClick();
		idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
		Intent installer = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		// The system installer is reached through a VIEW intent with the Android package-archive
		// MIME type on the saved file.
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(saved(113).getPath(), installer.getData().getPath());

		// The package-added event turns the row to 打开, removes the file and sends a game_install
		// report.
		packageInstalled(113);
		idleUntil(() -> "打开".equals(tip(rows, 113)), 10000);
		assertFalse(saved(113).exists());
		idleUntil(() -> server().stats.toString().contains("c=game_install&game_id=113"), 10000);

		// A launcher activity is registered for the package so that the open button can resolve
		// it.
		ResolveInfo main = new ResolveInfo();
		main.activityInfo = new ActivityInfo();
		main.activityInfo.packageName = "com.gamehub.gomoku";
		main.activityInfo.name = "com.gamehub.gomoku.Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.gamehub.gomoku"), main);
		Thread.sleep(600); // the row ignores a second tap within half a second
		rows.findViewWithTag(113L).findViewById(R.id.dl_app_btn).performClick();
		assertEquals("com.gamehub.gomoku.Main", nextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withAutoInstallOnTheRootInstallFailsHereAndTheSystemInstallerOpens() throws Exception {
		DalrivikPrefences.setAutoInstall(app, true);
		DalrivikPrefences.setAutoDelete(app, true);
		ListView list = openList(4);
		download(list, 112);
		// The root install does not succeed here, so auto-install ends at the same system
		// installer intent.
		idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 20000);
		Intent installer = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(saved(112).getPath(), installer.getData().getPath());
		// A sleep and then an idle pass let any delayed work run. The file must still exist,
		// because removal waits for the install event.
		Thread.sleep(500);
		idleUntil(() -> true, 0);
		assertTrue(saved(112).exists());
		packageInstalled(112);
		idleUntil(() -> !saved(112).exists(), 10000);
		// After the event the game's status becomes INSTALLED.
		assertEquals(DownloadManager.INSTALLED, state(112).getAppStatus());
	}

	@Test
	public void aFinishedGameWhoseFileIsGoneIsDownloadedAgain() throws Exception {
		ListView list = openList(4);
		download(list, 111);
		// The package file is deleted behind the app's back. The finished row then offers 重新下载
		// (download again), and that button fetches the full file.
		assertTrue(saved(111).delete());
		final ViewPager rows = finishedRows();
		idleUntil(() -> rows.findViewWithTag(111L) != null && "重新下载".equals(tip(rows, 111)), 5000);
		rows.findViewWithTag(111L).findViewById(R.id.dl_app_btn).performClick();
		idleUntil(() -> saved(111).length() == server().packageFile(server().game(111)).length(), 20000);
	}

	@Test
	public void aDataPackageLandsItsDataFilesThenInstallsItsApk() throws Exception {
		// 114 is on the second page of list 3, so a load-more is pulled first.
		final ListView list = openList(3);
		list.setSelection(2);
		idleUntil(() -> true, 100);
		pull((View) list.getParent(), false);
		idleUntil(() -> list.findViewWithTag(114L) != null, 20000);
		download(list, 114);
		final ViewPager rows = finishedRows();
		idleUntil(() -> rows.findViewWithTag(114L) != null, 10000);
		rows.findViewWithTag(114L).findViewById(R.id.dl_app_btn).performClick();
		idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 20000);
		Intent installer = nextStartedActivity();
		// The installer gets the apk unpacked under the spk temp folder.
		assertEquals("/sdcard/spk/spktemp/com.gamehub.racerdata/application.apk", installer.getData().getPath());
		// Each data file levelN.dat must be 4096 × (N + 1) bytes: 4096, 8192 and 12288.
		for (int i = 0; i < 3; i++) {
			assertEquals(4096 * (i + 1), new File("/sdcard/gamehub/racerdata/level" + i + ".dat").length());
		}
	}
}
