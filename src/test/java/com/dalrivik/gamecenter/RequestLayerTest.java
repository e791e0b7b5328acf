/*
 * Tests each numeric request type end to end and check the decoded answer. send hands a
 * NetworkRequest to the DataCacheService singleton and blocks until the request's observer fires,
 * returning whatever object that observer received. The id, page, top and key fields select a
 * category, a page, a sort order or a search text. Answers are cast to the type each request kind
 * returns, and a failed request still reaches its observer, with null and status 0.
 */
package com.dalrivik.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalrivik.gamecenter.data.ApplicationItem;
import com.dalrivik.gamecenter.data.GameAlbumItem;
import com.dalrivik.gamecenter.data.GameAlbums;
import com.dalrivik.gamecenter.data.GameItem;
import com.dalrivik.gamecenter.data.GameItems;
import com.dalrivik.gamecenter.data.HomeDataInfo;
import com.dalrivik.gamecenter.data.Keyword;
import com.dalrivik.gamecenter.data.Keywords;
import com.dalrivik.gamecenter.online.DataCacheService;
import com.dalrivik.gamecenter.online.NetworkRequest;
import com.dalrivik.gamecenter.util.DalrivikPrefences;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Each request type through DataCacheService, DataCacheEventHandler and GameCenterServiceAgent to
 * its observer, answered by the stand-in server.
 */
public class RequestLayerTest extends AppHarness {

	/**
	 * The observer is added before setRequest so that a fast answer is not missed. The one-element
	 * array lets the anonymous class hand data back. await fails the test after 20 seconds; a null
	 * answer is returned as null.
	 */
	private Object send(NetworkRequest request) throws Exception {
		DataCacheService service = DataCacheService.getServiceInstance(Robolectric.buildActivity(Activity.class).setup().get());
		final Object[] answer = new Object[1];
		final CountDownLatch done = new CountDownLatch(1);
		request.addObserver(new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				answer[0] = data;
				done.countDown();
			}
		});
		service.setRequest(request);
		assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
		return answer[0];
	}

	private NetworkRequest request(int type, int id, int page, int top, String key) {
		NetworkRequest request = new NetworkRequest(type);
		request.setId(id);
		request.setPage(page);
		request.setTop(top);
		request.setKey(key);
		return request;
	}

	private List<String> titles(List<GameItem> items) {
		List<String> titles = new ArrayList<String>();
		for (GameItem item : items) {
			titles.add(item.getGameName());
		}
		return titles;
	}

	@Test
	public void listsAreComputedByCategorySortOrderSubjectAndPage() throws Exception {
		HomeDataInfo home = (HomeDataInfo) send(new NetworkRequest(0));
		assertEquals(3, home.getBannerList().size());
		assertEquals(15, home.getTopicList().size());

		// Type 3 with id 3: page 0 holds three titles and page 1 the fourth, so results come three
		// to a page; top 1 and 2 change the order.
		GameItems racing = (GameItems) send(request(3, 3, 0, 0, null));
		assertEquals(3, racing.getId());
		assertEquals("[极速赛车, 漂移之王, 越野赛车]", titles(racing.getArrayList()).toString());
		assertEquals("[赛车数据版]", titles(((GameItems) send(request(3, 3, 1, 0, null))).getArrayList()).toString());
		assertEquals("[漂移之王, 赛车数据版, 极速赛车]", titles(((GameItems) send(request(3, 3, 0, 1, null))).getArrayList()).toString());
		assertEquals("[赛车数据版, 漂移之王, 越野赛车]", titles(((GameItems) send(request(3, 3, 0, 2, null))).getArrayList()).toString());
		assertEquals(3, ((GameItems) send(request(3, 0, 0, 0, null))).getArrayList().size());
		// With id 0 and three per page, page 4 holding 2 means 14 items across pages 0 to 4.
		assertEquals(2, ((GameItems) send(request(3, 0, 4, 0, null))).getArrayList().size());
		assertEquals("[数字谜题, 宝石消除, 迷宫大师]", titles(((GameItems) send(request(3, 202, 0, -100, null))).getArrayList()).toString());

		assertEquals(4, ((List<?>) send(new NetworkRequest(5))).size());
		List<GameItem> daily = (List<GameItem>) send(new NetworkRequest(6));
		assertEquals(114, daily.get(daily.size() - 1).getId());
		// Each category entry's synopsis joins its game names with four spaces.
		List<GameAlbumItem> cates = (List<GameAlbumItem>) send(new NetworkRequest(10));
		assertEquals("极速赛车    漂移之王    越野赛车", cates.get(2).getSynopsis());
		// Type 13 pairs albums into rows: the first row is full, and the second has no second
		// album.
		List<GameAlbums> albums = (List<GameAlbums>) send(request(13, 0, 1, -1, null));
		assertEquals(2, albums.size());
		assertTrue(albums.get(0).isFill());
		assertNull(albums.get(1).getTowAlbumItem());
	}

	@Test
	public void searchesSuggestionsAndKeywordsFollowTheTypedText() throws Exception {
		// Type 17 counts search matches for the key; a key with no matches gives 0.
		GameItems found = (GameItems) send(request(17, 0, 0, -1, "赛车"));
		assertEquals(3, found.getCount());
		assertEquals(1, ((GameItems) send(request(17, 0, 0, -1, "象棋"))).getCount());
		assertEquals(0, ((GameItems) send(request(17, 0, 0, -1, "不存在"))).getCount());
		// Type 16 echoes the typed key and suggests the titles that contain it.
		Keywords suggestions = (Keywords) send(request(16, 0, 0, -1, "漂移"));
		assertEquals("漂移", suggestions.key);
		assertEquals("[漂移之王]", suggestions.arrayList.toString());
		assertEquals(4, ((List<?>) send(new NetworkRequest(11))).size());
		assertEquals(1, ((List<Keyword>) send(new NetworkRequest(120))).get(1).type);
	}

	@Test
	public void detailVoteUpdateCheckAndPhoneList() throws Exception {
		// The update check comes first, as at launch: it also stores the phone id and info that the vote sends.
		ArrayList<ApplicationItem> apps = new ArrayList<ApplicationItem>();
		// driftking is sent at version 1 and gomoku at 2; only driftking comes back, so 2 is not
		// behind the server.
		for (String[] app : new String[][] { { "com.gamehub.driftking", "1" }, { "com.gamehub.gomoku", "2" } }) {
			ApplicationItem installed = new ApplicationItem(app[0], null, "1", app[0]);
			installed.setVersionCode(Integer.parseInt(app[1]));
			apps.add(installed);
		}
		NetworkRequest update = new NetworkRequest(4);
		update.setData(apps);
		assertEquals("[漂移之王]", titles((List<GameItem>) send(update)).toString());
		assertEquals("1", DalrivikPrefences.getDeviceId(Robolectric.buildActivity(Activity.class).get()));
		GameItem item = new GameItem();
		item.setId(109);
		NetworkRequest detail = new NetworkRequest(1);
		detail.setData(item);
		// The detail answer is filled into the same GameItem that was sent, which afterwards holds
		// 3 images.
		assertEquals("漂移之王", ((GameItem) send(detail)).getGameName());
		assertEquals(3, item.getGameImgs().size());

		item.setUser_ovet("good");
		NetworkRequest vote = new NetworkRequest(2);
		vote.setData(item);
		// The vote is sent without waiting. Awaiting the detail request after it gives the vote
		// time to reach the server before its tally, keyed "id:vote", is read.
		DataCacheService.getServiceInstance(null).setRequest(vote);
		NetworkRequest again = new NetworkRequest(1);
		again.setData(item);
		send(again);
		assertEquals(Integer.valueOf(1), server().votes.get("109:good"));

		// Type 100 returns a string that names the Robolectric device.
		assertTrue(((String) send(new NetworkRequest(100))).contains("robolectric"));
	}

	@Test
	public void aFailedRequestReachesItsObserverWithStatusZero() throws Exception {
		String server = System.getProperty("dalrivik.server");
		// An unreachable port makes the request fail; the property is restored in finally.
		System.setProperty("dalrivik.server", "http://127.0.0.1:1");
		try {
			NetworkRequest request = new NetworkRequest(0);
			assertNull(send(request));
			assertEquals(0, request.getRequestStatus());
		} finally {
			System.setProperty("dalrivik.server", server);
		}
	}
}
