/*
 * Opens DalrivikGameDetailActivity the way lists and tiles do, with a GameItem holding only an id
 * and a placeholder name. The tests check that the screen fills in everything else from the test
 * server: fields, screenshots, share text, votes and the download button. open waits until the
 * version field is non-empty, which marks that the detail response has been applied, so every test
 * reads the screen only after that point.
 */
package com.dalrivik.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrivik.gamecenter.dao.VoteManage;
import com.dalrivik.gamecenter.data.GameItem;
import com.dalrivik.gamecenter.widget.FlingGallery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GameDetailTest extends AppHarness {

	/** The detail as lists and tiles open it: an item with only its id and name. */
	private DalrivikGameDetailActivity open(long id) throws Exception {
		GameItem item = new GameItem();
		item.setId(id);
		// The placeholder name is replaced by server data, as the gamename assertions below show.
		item.setGameName("?");
		Bundle bundle = new Bundle();
		bundle.putSerializable("gameItem", item);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DalrivikGameDetailActivity.class).putExtras(bundle);
		final DalrivikGameDetailActivity detail = Robolectric.buildActivity(DalrivikGameDetailActivity.class, intent).setup().get();
		idleUntil(() -> !"".equals(text(detail, R.id.gameversion)), 20000);
		return detail;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void twoGamesShowTheirOwnDataAndShareSendsTheGame() throws Exception {
		DalrivikGameDetailActivity drift = open(109);
		assertEquals("漂移之王", text(drift, R.id.gamename));
		assertEquals("1.3", text(drift, R.id.gameversion));
		assertEquals("赛车", text(drift, R.id.type));
		assertEquals("64000", text(drift, R.id.gamedown));
		assertEquals("需要联网。", text(drift, R.id.precautionsdata));
		// The fling gallery must have at least one child, meaning screenshots were added for this
		// game.
		assertTrue(((ViewGroup) drift.findViewById(R.id.flinggallery)).getChildCount() > 0);

		// A second detail screen for another game must show only its own data. 105 has no
		// precautions, so the default text "暂无注意事项" appears.
		DalrivikGameDetailActivity puzzle = open(105);
		assertEquals("数字谜题", text(puzzle, R.id.gamename));
		assertEquals("益智", text(puzzle, R.id.type));
		assertEquals("暂无注意事项", text(puzzle, R.id.precautionsdata));

		puzzle.findViewById(R.id.share).performClick();
		Intent chooser = nextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the game name followed by a link on the local test server.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("数字谜题 http://127.0.0.1:"));
	}

	@Test
	public void aVoteCountsOnceIsStoredAndReachesTheVoteHost() throws Exception {
		launch();
		DalrivikGameDetailActivity detail = open(110);
		// The good count is read as served, then one good vote raises it by exactly one. The bad
		// button afterwards leaves bad at 0, so a game accepts only one vote.
		int good = Integer.parseInt(text(detail, R.id.user_good));
		detail.findViewById(R.id.user_good_but).performClick();
		assertEquals(String.valueOf(good + 1), text(detail, R.id.user_good));
		detail.findViewById(R.id.user_bad_but).performClick();
		assertEquals("0", text(detail, R.id.user_bad));
		// The vote host must record exactly one good vote for game 110, under the key "110:good".
		idleUntil(() -> Integer.valueOf(1).equals(server().votes.get("110:good")), 10000);
		assertTrue(new VoteManage(detail).isExists(110));

		// A reopened screen shows the voted count and a disabled good button, which comes from the
		// vote VoteManage stored.
		DalrivikGameDetailActivity again = open(110);
		assertEquals(String.valueOf(good + 1), text(again, R.id.user_good));
		assertFalse(again.findViewById(R.id.user_good_but).isEnabled());
	}

	@Test
	public void theDownloadButtonStartsTheDownloadAndFollowsItsState() throws Exception {
		final DalrivikGameDetailActivity detail = open(113);
		// 下载 (download) is the label before any download; it becomes 安装 (install) once the package
		// is saved.
		assertEquals("下载", text(detail, R.id.download_type_text));
		detail.findViewById(R.id.download).performClick();
		idleUntil(() -> "安装".equals(text(detail, R.id.download_type_text)), 20000);
		assertTrue(server().downloads.contains("com.gamehub.gomoku.apk"));
		detail.findViewById(R.id.download).performClick();
		// The install Intent is started in the background, so the test peeks without consuming it
		// until it appears, then takes it.
		idleUntil(() -> shadowOf(detail.getApplication()).peekNextStartedActivity() != null, 20000);
		assertTrue(nextStartedActivity().getData().getPath().endsWith("/com.gamehub.gomoku.apk"));
	}
}
