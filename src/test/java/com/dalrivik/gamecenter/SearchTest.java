package com.dalrivik.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivik.gamecenter.data.GameItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SearchTest extends AppHarness {

	private DalrivikSearchFragmentActivity open(int type, String key) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DalrivikSearchFragmentActivity.class)
				.putExtra("type", type).putExtra("key", key);
		// setup() takes the activity through create, start and resume, so its views exist when
		// open returns.
		return Robolectric.buildActivity(DalrivikSearchFragmentActivity.class, intent).setup().get();
	}

	private ListView results(DalrivikSearchFragmentActivity search) {
		// The results sit inside the pull-to-refresh wrapper; counts and clicks need its inner
		// ListView, while pull() takes the wrapper itself.
		return ((com.dalrivik.gamecenter.widget.DalrivikPullRefreshListView) search.findViewById(R.id.pullListView))
				.getRefreshableView();
	}

	private static void pressBack(android.app.Activity activity) {
		// Both events are needed: Android's Activity starts tracking back on the down event and
		// calls onBackPressed only on the matching up.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void searchTabListsCategoriesAndHotKeywords() throws Exception {
		org.json.JSONObject moved = server().game(111);
		moved.put("cid", 1);
		final DalrivikSearchFragmentActivity search;
		final ListView categories;
		try {
			search = open(1, null);
			categories = (ListView) search.findViewById(R.id.serach_list);
			idleUntil(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 4, 20000);
		} finally {
			// Puts cid 4 back after the list has loaded, so later tests on the same server see its
			// data unchanged.
			moved.put("cid", 4);
		}
		// Row 2 must open the ranking screen with id 3 and the title 赛车 from that row.
		categories.performItemClick(null, 2, 2);
		Intent ranking = nextStartedActivity();
		assertEquals(DalrivikRankingFragmentActivity.class.getName(), ranking.getComponent().getClassName());
		assertEquals(3, ranking.getIntExtra("id", 0));
		assertEquals("赛车", ranking.getStringExtra("title"));

		// The second tab button turns the ViewPager to page 1, where the hot-keyword grid loads.
		search.findViewById(R.id.serach_tab_rise).performClick();
		assertEquals(1, ((ViewPager) search.findViewById(R.id.search_viewpager)).getCurrentItem());
		final GridView keywords = (GridView) search.findViewById(R.id.main_grid);
		idleUntil(() -> keywords.getAdapter() != null && keywords.getAdapter().getCount() == 5, 20000);
		keywords.getAdapter().getView(1, null, keywords).findViewById(R.id.keyword_text).performClick();
		// A keyword opens a new keyword search (type 2) rather than searching in place.
		Intent run = nextStartedActivity();
		assertEquals(2, run.getIntExtra("type", 0));
		assertEquals("宝石消除", run.getStringExtra("key"));
	}

	@Test
	public void keywordSearchShowsTheCountPagesOnPullUpAndOpensTheDetail() throws Exception {
		final DalrivikSearchFragmentActivity search = open(2, "车");
		final ListView list = results(search);
		idleUntil(() -> list.getAdapter() != null && list.getCount() == 3, 20000);
		assertEquals("共找到4个游戏", ((TextView) search.findViewById(R.id.title_number_text)).getText().toString());
		// Scrolling to the last row and letting the layout settle puts the list at its end, so the
		// pull-up loads page 1 and brings the fourth game.
		list.setSelection(2);
		idleUntil(() -> true, 100);
		pull(search.findViewById(R.id.pullListView), false);
		idleUntil(() -> list.getCount() == 4, 20000);
		list.performItemClick(list.getChildAt(0), 0, 0);
		GameItem item = (GameItem) nextStartedActivity().getSerializableExtra("gameItem");
		assertEquals(104, item.getId());

		// No title contains this text, so the answer has number 0 and the not-found layout must
		// show.
		final DalrivikSearchFragmentActivity none = open(2, "不存在的游戏");
		idleUntil(() -> none.findViewById(R.id.not_serach_LinearLayout).getVisibility() == View.VISIBLE, 20000);
	}

	@Test
	public void historyIsNewestFirstRerunsOnTapAndClears() throws Exception {
		DalrivikSearchFragmentActivity search = open(2, null);
		EditText box = (EditText) search.findViewById(R.id.search_edittext);
		for (String key : new String[] { "赛车", "象棋" }) {
			box.setText(key);
			search.findViewById(R.id.search_button).performClick();
		}
		// A second activity must still list both searches, so the history outlives the first
		// activity.
		DalrivikSearchFragmentActivity again = open(2, null);
		ListView history = (ListView) again.findViewById(R.id.bendi_list);
		assertEquals(2, history.getAdapter().getCount());
		TextView first = (TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.key_text);
		assertEquals("象棋", first.getText().toString());
		// Tapping row 1 (赛车) puts the word back in the box and searches again, giving 3 games.
		history.performItemClick(null, 1, 1);
		assertEquals("赛车", ((EditText) again.findViewById(R.id.search_edittext)).getText().toString());
		final ListView list = results(again);
		idleUntil(() -> list.getAdapter() != null && list.getCount() == 3, 20000);

		again.findViewById(R.id.clear_cache_search_button).performClick();
		assertEquals(0, history.getAdapter().getCount());
		// Clearing must empty the stored history too, which a fresh activity confirms.
		assertEquals(0, ((ListView) open(2, null).findViewById(R.id.bendi_list)).getAdapter().getCount());
	}

	@Test
	public void suggestionsFollowTheTextDropStaleAnswersAndRunASearch() throws Exception {
		final DalrivikSearchFragmentActivity search = open(2, null);
		EditText box = (EditText) search.findViewById(R.id.search_edittext);
		// Two texts in quick succession: the answer for 漂 may arrive after the one for 极速, and it
		// must then be dropped.
		box.setText("漂");
		box.setText("极速");
		final ListView prompts = (ListView) search.findViewById(R.id.search_prompt_list);
		idleUntil(() -> search.findViewById(R.id.search_prompt_linear).getVisibility() == View.VISIBLE, 20000);
		// Gives a late answer from the server's worker threads time to arrive, then runs the main
		// looper, so a stale answer that was not dropped would change the count checked next.
		Thread.sleep(500);
		idleUntil(() -> true, 100);
		assertEquals(1, prompts.getAdapter().getCount());
		assertEquals("极速赛车", ((TextView) prompts.getAdapter().getView(0, null, prompts).findViewById(R.id.key_text)).getText().toString());
		prompts.performItemClick(null, 0, 0);
		assertEquals("极速赛车", box.getText().toString());
		assertEquals(View.GONE, search.findViewById(R.id.search_prompt_linear).getVisibility());
		final ListView list = results(search);
		idleUntil(() -> list.getAdapter() != null && list.getCount() == 1, 20000);

		search.findViewById(R.id.deleteicon).performClick();
		assertEquals("", box.getText().toString());
		box.setText("漂移");
		idleUntil(() -> search.findViewById(R.id.search_prompt_linear).getVisibility() == View.VISIBLE, 20000);
		// The first back only closes the open suggestions; the activity finishes on the second.
		pressBack(search);
		assertEquals(View.GONE, search.findViewById(R.id.search_prompt_linear).getVisibility());
		assertTrue(!search.isFinishing());
		pressBack(search);
		assertTrue(search.isFinishing());
	}

	@Test
	public void listsLoadWhenTheNetworkComesBackAndAnAnswerAfterLeavingIsDropped() throws Exception {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the activity starts offline; the saved NetworkInfo is put back
		// below.
		org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		org.robolectric.android.controller.ActivityController<DalrivikSearchFragmentActivity> controller = Robolectric
				.buildActivity(DalrivikSearchFragmentActivity.class, new Intent(RuntimeEnvironment.getApplication(),
						DalrivikSearchFragmentActivity.class).putExtra("type", 1)).setup();
		DalrivikSearchFragmentActivity search = controller.get();
		final GridView keywords = (GridView) search.findViewById(R.id.main_grid);
		// The offline view is a sibling of the grid, found through the grid's parent.
		View offline = ((View) keywords.getParent()).findViewById(R.id.unnetwork_linear);
		assertEquals(View.VISIBLE, offline.getVisibility());
		org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(online);
		search.findViewById(R.id.serach_tab_rise).performClick();
		idleUntil(() -> keywords.getAdapter().getCount() == 5, 20000);
		assertEquals(View.GONE, offline.getVisibility());

		View categories = (View) search.findViewById(R.id.serach_list).getParent().getParent();
		categories.findViewById(R.id.but_retry).performClick();
		// The retry request is still open when the activity is destroyed, so its answer arrives
		// after leaving; the wait then expects the loading view hidden.
		controller.pause().stop().destroy();
		final View loading = categories.findViewById(R.id.loading_LinearLayout);
		idleUntil(() -> loading.getVisibility() == View.GONE, 20000);
	}
}
