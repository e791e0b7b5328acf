/*
 * Exercises the game list, the ranking pages, the album list and the daily-picks tab against the
 * test server, along with the feedback dialog. list unwraps the ListView inside a
 * DalrivikPullRefreshListView. names builds a fresh view for every adapter row to read its game
 * name. waitForRows polls until the adapter holds an exact count, because pages load in the
 * background. Paging scrolls to the last row and calls the harness pull with false to load more;
 * pull with true reloads from the top.
 */
package com.dalrivik.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivik.gamecenter.data.GameItem;
import com.dalrivik.gamecenter.widget.DalrivikPullRefreshListView;
import com.dalrivik.gamecenter.widget.GameItemView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class GameListsTest extends AppHarness {

	private static ListView list(View root, int pullId) {
		return ((DalrivikPullRefreshListView) root.findViewById(pullId)).getRefreshableView();
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a new row for each position, so rows that
			// are off screen are read too.
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.gameName)).getText().toString());
		}
		return names;
	}

	private static void waitForRows(final ListView list, final int rows) throws Exception {
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows, 20000);
	}

	private DalrivikListActivity openList(int id, int top) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DalrivikListActivity.class)
				.putExtra("id", id).putExtra("top", top).putExtra("title", "列表");
		return Robolectric.buildActivity(DalrivikListActivity.class, intent).setup().get();
	}

	@Test
	public void gameListPagesReloadsShowsDownloadStateAndOpensTheDetail() throws Exception {
		DalrivikListActivity activity = openList(1, -1);
		View pull = activity.findViewById(R.id.pullListView);
		final ListView list = list(pull, R.id.pullListView);
		// The first page holds 3 rows. Scrolling to the last row and pulling up adds a fourth.
		waitForRows(list, 3);
		assertEquals("[暗影忍者, 钢铁战士, 刀锋传说]", names(list).toString());
		list.setSelection(2);
		// The condition is already true, so this only lets queued work run before the pull.
		idleUntil(() -> true, 100);
		pull(pull, false);
		waitForRows(list, 4);
		list.setSelection(0);
		idleUntil(() -> true, 100);
		// Pulling at the top clears the list to 0 rows at once, then reloads the first page of 3.
		pull(pull, true);
		assertEquals(0, list.getCount());
		waitForRows(list, 3);

		GameItemView row = (GameItemView) list.getChildAt(0);
		Button button = (Button) row.findViewById(R.id.down_button);
		assertEquals("下载", button.getText().toString());
		button.performClick();
		// The log must hold a range from 0 to the full file length for 101's package, meaning one
		// whole-file request.
		idleUntil(() -> server().downloads.contains("com.gamehub.shadowninja.apk bytes=0-"
				+ server().packageFile(server().game(101)).length()), 20000);
		idleUntil(() -> "安装".equals(((Button) ((GameItemView) list.findViewWithTag(101L)).findViewById(R.id.down_button))
				.getText().toString()), 20000);

		// Tapping row 1 opens the detail for game 102.
		list.performItemClick(list.getChildAt(1), 1, 1);
		GameItem item = (GameItem) nextStartedActivity().getSerializableExtra("gameItem");
		assertEquals(102, item.getId());

		// A list opened with top -100 (the form album tiles use below) loads its 3 rows as well.
		DalrivikListActivity subject = openList(203, -100);
		waitForRows(list(subject.findViewById(R.id.pullListView), R.id.pullListView), 3);
	}

	@Test
	public void rankingShowsThreeOrdersAndTheCategoryMenuReloadsThem() throws Exception {
		// The cached DeviceInfo singleton is cleared through reflection and READ_PHONE_STATE is
		// denied, so the ranking screen builds device info again without that permission.
		java.lang.reflect.Field shared = com.dalrivik.gamecenter.util.DeviceInfo.class.getDeclaredField("mDeviceInfo");
		shared.setAccessible(true);
		shared.set(null, null);
		org.robolectric.Shadows.shadowOf((android.telephony.TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DalrivikRankingFragmentActivity.class)
				.putExtra("id", 3).putExtra("title", "赛车");
		final DalrivikRankingFragmentActivity ranking = Robolectric.buildActivity(DalrivikRankingFragmentActivity.class, intent)
				.setup().get();
		final ViewPager pager = (ViewPager) ranking.findViewById(R.id.viewpager);
		idleUntil(() -> pager.getChildCount() == 3, 5000);
		String[] firsts = { "极速赛车", "漂移之王", "赛车数据版" };
		// Tabs for downloads, rising and new games must select pages 0, 1 and 2 in that order.
		for (int page = 0; page < 3; page++) {
			ranking.findViewById(new int[] { R.id.ranking_tab_down, R.id.ranking_tab_rise, R.id.ranking_tab_new }[page]).performClick();
			assertEquals(page, pager.getCurrentItem());
		}
		List<ListView> lists = new ArrayList<ListView>();
		for (int i = 0; i < 3; i++) {
			ListView list = list(pager.getChildAt(i), R.id.pullListView);
			waitForRows(list, 3);
			lists.add(list);
		}
		List<String> tops = new ArrayList<String>();
		for (ListView list : lists) {
			tops.add(names(list).get(0));
		}
		// Each page's first row must be among the three expected leaders; which page has which
		// leader is not asserted.
		assertTrue(tops.containsAll(java.util.Arrays.asList(firsts)));

		// Choosing menu category 3 of 4 must reload all three pages with that category, each then
		// containing 中国象棋.
		ranking.findViewById(R.id.Menu_button).performClick();
		assertTrue(ranking.isMenuShowing());
		final ListView menu = (ListView) ranking.findViewById(R.id.sliding_menu_listView);
		idleUntil(() -> menu.getAdapter().getCount() == 4, 20000);
		menu.performItemClick(menu.getChildAt(3), 3, 3);
		idleUntil(() -> names(lists.get(0)).contains("中国象棋") && names(lists.get(1)).contains("中国象棋")
				&& names(lists.get(2)).contains("中国象棋"), 20000);

		ranking.mSettingsButton.performClick();
		// The settings button starts an activity with type 2.
		assertEquals(2, nextStartedActivity().getIntExtra("type", 0));
		// Item 3 of the menu-key popup must start no activity.
		ranking.onKeyDown(android.view.KeyEvent.KEYCODE_MENU, null);
		android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(ranking.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView().findViewById(R.id.menu_listView)).performItemClick(null, 3, 3);
		assertNull(nextStartedActivity());
	}

	@Test
	public void albumListPagesAndRoutesTilesByStatus() throws Exception {
		Activity albums = Robolectric.buildActivity(DalrivikAlbumsActivity.class).setup().get();
		View pull = albums.findViewById(R.id.album_ListView);
		final ListView list = list(pull, R.id.album_ListView);
		waitForRows(list, 3);
		// Row 0 uses the large tile layout (max_linear visible); row 1 does not.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, first.findViewById(R.id.max_linear).getVisibility());
		View second = list.getAdapter().getView(1, null, list);
		assertEquals(View.GONE, second.findViewById(R.id.max_linear).getVisibility());
		list.setSelection(2);
		idleUntil(() -> true, 100);
		pull(pull, false);
		((DalrivikAlbumsActivity) albums).refresh();
		assertEquals(0, list.getCount());
		waitForRows(list, 3);
		idleUntil(() -> true, 1000);
		assertEquals(3, list.getAdapter().getCount());
		list.setSelection(2);
		idleUntil(() -> true, 100);
		pull(pull, false);
		waitForRows(list, 5);

		// Tiles route by their entry: the large tile opens a subject list with top -100, one tile
		// opens a detail, and the other opens a URL with ACTION_VIEW.
		first.findViewById(R.id.max_img_button).performClick();
		Intent subject = nextStartedActivity();
		assertEquals(DalrivikListActivity.class.getName(), subject.getComponent().getClassName());
		assertEquals(-100, subject.getIntExtra("top", 0));
		second.findViewById(R.id.one_img_button).performClick();
		assertEquals(DalrivikGameDetailActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		second.findViewById(R.id.tow_img_button).performClick();
		assertEquals(Intent.ACTION_VIEW, nextStartedActivity().getAction());
		// With activity checking on, the URL has no handler; the click starts nothing, and the
		// test does not fail.
		org.robolectric.Shadows.shadowOf(albums.getApplication()).checkActivities(true);
		second.findViewById(R.id.tow_img_button).performClick();
		assertNull(nextStartedActivity());
	}

	@Test
	public void chosenTabListsTheDailyPicksAndOpensTheGame() throws Exception {
		final DalrivikChosenFragmentActivity chosen = Robolectric.buildActivity(DalrivikChosenFragmentActivity.class).setup().get();
		final ListView list = list(chosen.findViewById(R.id.chosen_pullListView), R.id.chosen_pullListView);
		waitForRows(list, 5);
		View row = list.getAdapter().getView(0, null, list);
		String title = ((TextView) row.findViewById(R.id.chosen_title)).getText().toString();
		// The first daily pick may be either of two games, so both titles are accepted.
		assertTrue(title.equals("赛车数据版") || title.equals("数字谜题"));
		row.findViewById(R.id.top_tip_pic).performClick();
		GameItem game = (GameItem) nextStartedActivity().getSerializableExtra("gameItem");
		assertEquals(title, game.getTitle());
		// A refresh shows the loading panel at once, then reloads the same 5 rows.
		chosen.refresh();
		assertEquals(View.VISIBLE, chosen.findViewById(R.id.loading_LinearLayout).getVisibility());
		waitForRows(list, 5);
	}

	@Test
	public void feedbackIsSentAndAnEmptyTextIsNot() throws Exception {
		Activity chosen = Robolectric.buildActivity(DalrivikChosenFragmentActivity.class).setup().get();
		chosen.findViewById(R.id.feedback).performClick();
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		// An empty text gives a toast and leaves the dialog open.
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		((TextView) org.robolectric.Shadows.shadowOf(dialog).getView()).setText("下载很快");
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> "反馈已发送，谢谢！".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertTrue(server().feedback.contains("下载很快"));
	}
}
