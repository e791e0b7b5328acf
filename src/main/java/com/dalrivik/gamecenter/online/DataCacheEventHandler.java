/*
 * Runs one background worker thread that takes NetworkRequest objects from its DataCacheService's
 * queue and handles them one at a time, in arrival order. Each request type picks a
 * GameCenterServiceAgent call, made with the service's current context. On success the request's
 * status is set to success and its observers get the result. On any exception the status is set to
 * error and observers get null. Because requests run serially, a slow call delays every request
 * queued behind it. The loop ends when running is false, which DataCacheService.destroy arranges.
 */
package com.dalrivik.gamecenter.online;

import android.app.NotificationManager;
import android.content.Context;

import com.dalrivik.gamecenter.DalrivikApplication;
import com.dalrivik.gamecenter.data.ApplicationItem;
import com.dalrivik.gamecenter.data.Constants;
import com.dalrivik.gamecenter.data.GameAlbumItem;
import com.dalrivik.gamecenter.data.GameAlbums;
import com.dalrivik.gamecenter.data.GameItem;
import com.dalrivik.gamecenter.data.GameItems;
import com.dalrivik.gamecenter.data.HomeDataInfo;
import com.dalrivik.gamecenter.data.Keyword;
import com.dalrivik.gamecenter.data.Keywords;

import java.util.ArrayList;
import java.util.List;

public class DataCacheEventHandler extends Thread {

	/**
	 * Supplies both the requests and the context for each agent call; mContext is read fresh for
	 * every request, so a context swapped in by setAppContext applies from the next request on.
	 */
	private DataCacheService service = null;
	/**
	 * Checked only at the top of each pass, so clearing it lets the current request finish; a
	 * thread blocked waiting for work leaves only once it is interrupted.
	 */
	public boolean running = true;

	public DataCacheEventHandler(DataCacheService service) {
		this.service = service;
	}

	@Override
	public void run() {
		while (running) {
			NetworkRequest req = null;
			try {
				req = (NetworkRequest) service.popRequest();
				// The queue accepts any object, including null, so a null entry is skipped instead
				// of dispatched.
				if (req == null) {
					continue;
				}
			} catch (InterruptedException e) {
				// The interrupt sent by destroy lands here; continuing goes back to the running
				// check, which ends the loop once the flag is cleared.
				e.printStackTrace();
				continue;
			}

			// A type with no matching case falls through untouched: no status is set and observers
			// are never notified.
			switch (req.getRequestType()) {

			case Constants.TYPE_HOME_DATA:
				try {
					HomeDataInfo homeDataInfo = GameCenterServiceAgent.getInstance(
							service.mContext).getHomeData();
					// Status is set before notifying so observers that read the request's status
					// see the outcome; the other fetching cases keep this order, using
					// STATUS_ERROR and a null result on failure.
					req.setRequestStatus(Constants.STATUS_SUCCESS);
					req.notifyObservers(homeDataInfo);
				} catch (Exception e) {
					e.printStackTrace();
					req.setRequestStatus(Constants.STATUS_ERROR);
					req.notifyObservers(null);

				}
				break;
			case Constants.TYPE_DETAI_DATA:
				try {
					// The request's data must be a GameItem; any other object fails the cast and
					// takes the error path.
					GameItem gameItem = GameCenterServiceAgent.getInstance(
							service.mContext).getGameDetaiData(
							(GameItem) req.getData());
					req.setRequestStatus(Constants.STATUS_SUCCESS);
					req.notifyObservers(gameItem);
				} catch (Exception e) {
					e.printStackTrace();
					req.setRequestStatus(Constants.STATUS_ERROR);
					req.notifyObservers(null);
				}
				break;
			case Constants.TYPE_USER_VOTE:
				try {
					// No status or notification follows, so observers of a vote request hear
					// nothing on either success or failure.
					GameCenterServiceAgent.getInstance(
							service.mContext).postUserVote(
							(GameItem) req.getData());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case Constants.TYPE_GAME_LIST:
				try {

					// Fetched by the request's id, page and top values, then wrapped together with
					// that same id so observers can match the page to its list.
					Object ListDataInfo = GameCenterServiceAgent.getInstance(
							service.mContext).getGameItemList(req.getId(),
							req.getPage(), req.getTop());

					GameItems gameItems = new GameItems();
					// A result that is not an ArrayList fails this cast and is reported as an
					// error.
					gameItems.setArrayList((ArrayList<GameItem>) ListDataInfo);
					gameItems.setId(req.getId());
					req.setRequestStatus(Constants.STATUS_SUCCESS);
					req.notifyObservers(gameItems);
				} catch (Exception e) {
					req.setRequestStatus(Constants.STATUS_ERROR);
					req.notifyObservers(null);
					e.printStackTrace();
				}

				break;
			case Constants.TYPE_GAME_UPDATE:
				try {
					long old_time = System.currentTimeMillis();
					Object mUpdateGameItems = GameCenterServiceAgent
							.getInstance(service.mContext).getUpdateGameItemList(
									(List<ApplicationItem>) req.getData());
					long sub_time = System.currentTimeMillis() - old_time;
					// 至少废掉3S
					if (sub_time < 3000) {
						// Pads the call to at least 3000 ms: a call that takes 1200 ms sleeps a
						// further 1800 ms, and one that takes 3500 ms does not sleep. The whole
						// worker waits, so queued requests wait too.
						Thread.sleep(3000 - sub_time);
					}
					req.setRequestStatus(Constants.STATUS_SUCCESS);
					req.notifyObservers(mUpdateGameItems);
				} catch (Exception e) {
					req.setRequestStatus(Constants.STATUS_ERROR);
					req.notifyObservers(null);
					e.printStackTrace();
				}
				break;
			// 热门搜索
			case 10:
				try {
					// 联网获取
					ArrayList<GameAlbumItem> albumItems = GameCenterServiceAgent
							.getInstance(service.mContext).getSearchSortList();
					req.setRequestStatus(Constants.STATUS_SUCCESS);
					req.notifyObservers(albumItems);
				} catch (Exception e) {
					req.setRequestStatus(Constants.STATUS_ERROR);
					req.notifyObservers(null);
					e.printStackTrace();
				}

				break;
			case Constants.TYPE_GAME_SORT_TITLE_LIST:
				try {
					// 联网获取
					ArrayList<GameAlbumItem> albumItems = GameCenterServiceAgent
							.getInstance(service.mContext).getGameSortTitleList();
					req.setRequestStatus(Constants.STATUS_SUCCESS);
					req.notifyObservers(albumItems);
				} catch (Exception e) {
					req.setRequestStatus(Constants.STATUS_ERROR);
					req.notifyObservers(null);
					e.printStackTrace();
				}
				break;
			// 取得推送消息
			case Constants.TYPE_GAME_CHOSEN_TITLE_LIST:
				try {
					// 联网获取
					List<GameItem> albumItems = GameCenterServiceAgent
							.getInstance(service.mContext).getPushGameItemList();
					req.setRequestStatus(Constants.STATUS_SUCCESS);
					req.notifyObservers(albumItems);
				} catch (Exception e) {
					req.setRequestStatus(Constants.STATUS_ERROR);
					req.notifyObservers(null);
					e.printStackTrace();
				}

				break;
			// Looks up keywords for the request's key and notifies with the bare string list; case
			// 16 makes the same call but wraps the list with its key.
			case 11:
				try {
					// 联网获取
					ArrayList<String> networkKeyword = GameCenterServiceAgent
							.getInstance(service.mContext).getNetWorkKeyword(
									req.getKey());
					req.setRequestStatus(Constants.STATUS_SUCCESS);
					req.notifyObservers(networkKeyword);
				} catch (Exception e) {
					req.setRequestStatus(Constants.STATUS_ERROR);
					req.notifyObservers(null);
					e.printStackTrace();
				}
				break;
			case Constants.TYPE_GET_KEYWORD:
				try {
					// 联网获取
					ArrayList<Keyword> albumItems = GameCenterServiceAgent
							.getInstance(service.mContext).getNewKeyword();
					req.setRequestStatus(Constants.STATUS_SUCCESS);
					req.notifyObservers(albumItems);
				} catch (Exception e) {
					req.setRequestStatus(Constants.STATUS_ERROR);
					req.notifyObservers(null);
					e.printStackTrace();
				}
				break;
			case Constants.TYPE_GMAE_ALBUMS:
				try {
					// 联网获取
					ArrayList<GameAlbums> gameAlbums = GameCenterServiceAgent
							.getInstance(service.mContext).getAlbumsData(
									req.getPage());
					req.setRequestStatus(Constants.STATUS_SUCCESS);
					req.notifyObservers(gameAlbums);
				} catch (Exception e) {
					req.setRequestStatus(Constants.STATUS_ERROR);
					req.notifyObservers(null);
					e.printStackTrace();
				}
				break;
			case 16:
				// 联网获取
				try {
					ArrayList<String> networkKeyword = GameCenterServiceAgent
							.getInstance(service.mContext).getNetWorkKeyword(
									req.getKey());
					// Pairing the list with the key that produced it lets an observer tell which
					// query a result answers.
					Keywords gameItems = new Keywords();
					gameItems.key = req.getKey();
					gameItems.arrayList = networkKeyword;
					req.setRequestStatus(Constants.STATUS_SUCCESS);
					req.notifyObservers(gameItems);
				} catch (Exception e) {
					req.setRequestStatus(Constants.STATUS_ERROR);
					req.notifyObservers(null);
					e.printStackTrace();
				}
				break;
			case Constants.TYPE_GAME_SEARCH_GAMES:
				try {
					// A null key skips the network call and reports an error at once.
					if (req.getKey() != null) {
						// 联网获取
						Object item = GameCenterServiceAgent.getInstance(
								service.mContext).getSearchGames(req.getKey(),
								req.getPage());
						req.setRequestStatus(Constants.STATUS_SUCCESS);
						req.notifyObservers(item);
					} else {
						req.setRequestStatus(Constants.STATUS_ERROR);
						req.notifyObservers(null);
					}
				} catch (Exception e) {
					req.setRequestStatus(Constants.STATUS_ERROR);
					req.notifyObservers(null);
					e.printStackTrace();
				}
				break;
			
			case Constants.TYPE_PHONE_LIST:
				try {
					String json = GameCenterServiceAgent.getInstance(
							service.mContext).getPhoneList();

					req.setRequestStatus(Constants.STATUS_SUCCESS);
					req.notifyObservers(json);
				} catch (Exception e) {
					req.setRequestStatus(Constants.STATUS_ERROR);
					req.notifyObservers(null);
					e.printStackTrace();
				}
				break;
			// exit: clear notifications and kill the process
			case Constants.TYPE_EXIT:
				try {
					// The pause runs on this worker thread, so requests queued after the exit
					// request are never handled.
					Thread.sleep(500);
					NotificationManager manager = (NotificationManager) DalrivikApplication
							.getApp().getSystemService(
									Context.NOTIFICATION_SERVICE);
					manager.cancelAll();
					android.os.Process.killProcess(android.os.Process.myPid());
				} catch (InterruptedException e) {
					// If the pause is interrupted, the process is still killed, but the
					// notifications are not cancelled.
					android.os.Process.killProcess(android.os.Process.myPid());
					e.printStackTrace();
				}
				break;
			}
		}
	}
}
