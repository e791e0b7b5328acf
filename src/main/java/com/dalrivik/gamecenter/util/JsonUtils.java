/*
 * Turns JSON text from the game-center server into the app's data objects: banner and topic
 * albums, game lists, game detail, category lists, hot keywords, push messages, search results and
 * album rows. Each method parses with org.json and copies named fields into new objects. A missing
 * or mistyped required field throws, so the whole call fails and nothing is returned. Null or
 * empty input gives an empty list in some methods and null in others, so callers must check each
 * one. getUpdateGameItems also writes the static update map of DalrivikUpdateListFragment, and
 * getDetaiGameItem hands its filled item to DownloadManager.
 */
package com.dalrivik.gamecenter.util;

import android.content.Context;
import android.util.Log;

import com.dalrivik.gamecenter.data.GameAlbumItem;
import com.dalrivik.gamecenter.data.GameAlbums;
import com.dalrivik.gamecenter.data.GameItem;
import com.dalrivik.gamecenter.data.GameItems;
import com.dalrivik.gamecenter.data.HomeDataInfo;
import com.dalrivik.gamecenter.data.Keyword;
import com.dalrivik.gamecenter.fragment.DalrivikUpdateListFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	/**
	 * 获取广告和排行榜信息
	 * @param result
	 * @return
	 * @throws Exception
	 */
	public static HomeDataInfo getHomeJsonData(String result) throws Exception {
		// Both "banner" and "topic" are required keys, each parsed as an album array by
		// getAlbumItems; null or empty input returns null rather than an empty object.
		HomeDataInfo chosenDataInfo = new HomeDataInfo();
		if (result != null && !result.isEmpty()) {
			JSONObject jsonObject = new JSONObject(result);

			// Android's getString turns a nested array into its JSON text, so the field may be an
			// array or a string holding one; getAlbumItems then parses that text again.
			String bannerString = jsonObject.getString("banner");
			String topicString = jsonObject.getString("topic");
			chosenDataInfo.setBannerList(getAlbumItems(bannerString));
			chosenDataInfo.setTopicList(getAlbumItems(topicString));
		} else {
			chosenDataInfo = null;
		}
		return chosenDataInfo;
	}

	public static ArrayList<GameAlbumItem> getAlbumItems(String string)
			throws Exception {
		// Returns an empty list, not null, for null or empty text. Every element must carry id,
		// img, status, url and title, or a JSONException discards the whole list.
		ArrayList<GameAlbumItem> albumItems = new ArrayList<GameAlbumItem>();
		if (string != null && !string.isEmpty()) {
			JSONArray jsonArray = new JSONArray(string);
			int length=jsonArray.length();
			for (int i = 0; i < length; i++) {
				GameAlbumItem albumItem = new GameAlbumItem();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				albumItem.setId(jsonObject.getInt("id"));
				albumItem.setImg(jsonObject.getString("img"));
				albumItem.setStatus(jsonObject.getInt("status"));
				albumItem.setUrl(jsonObject.getString("url"));
				albumItem.setTitle(jsonObject.getString("title"));
				albumItems.add(albumItem);
			}

		}
		return albumItems;
	}

	/**
	 * Fills the caller's item in place and returns that same object; with null or empty text the
	 * item comes back unchanged and DownloadManager is not called.
	 */
	public static GameItem getDetaiGameItem(String string, GameItem gameItem,Context context)
			throws Exception {
		if (string != null && !string.isEmpty()) {
			JSONObject jsonObject = new JSONObject(string);
			gameItem.setGameName(jsonObject.getString("game_title"));
			gameItem.setGameSize(jsonObject.getString("size"));
			gameItem.setGameImg(jsonObject.getString("icon"));
			gameItem.setGameVersion(jsonObject.getString("versionName"));
			gameItem.setGameVersionCode(jsonObject.getInt("versionCode"));
			gameItem.setPackagename(jsonObject.getString("package"));
			gameItem.setUser_good(jsonObject.getInt("user_good"));
			gameItem.setUser_bad(jsonObject.getInt("user_bad"));
			gameItem.setGameDownNum(jsonObject.getString("down_nu"));
			gameItem.setGameSuit(jsonObject.getString("sdk_mini"));
			gameItem.setGameInstruction(jsonObject.getString("context"));
			gameItem.setGameAttention(jsonObject.getString("gx_html"));
			gameItem.setGameUpdateDate(jsonObject.getString("zhuyi_html"));
			gameItem.setGameDownloadUrl(jsonObject.getString("download_url"));
			gameItem.setGameType(jsonObject.getString("cate_name"));
            gameItem.setGoogleplay(jsonObject.getInt("googleplay_flag"));
			// 图片数组
			String img_list = jsonObject.getString("img_list");
			// img_list is read as text and parsed again, so it may be an array or a string holding
			// one; its entries become the screenshot list in order.
			JSONArray jArray = new JSONArray(img_list);
			ArrayList<String> gameImgs = new ArrayList<String>();
			for (int i = 0; i < jArray.length(); i++) {
				gameImgs.add(jArray.getString(i));
			}
			// Screenshots are stored before the DownloadManager call that follows, so that call
			// receives a fully filled item.
			gameItem.setGameImgs(gameImgs);
			
			//检查下载状态
			DownloadManager.getInstance(context).getDownloadData(gameItem);

		}
		return gameItem;
	}

	public static ArrayList<GameItem> getGameItems(String string,Context mContext) 
			throws Exception {
		// Builds list-screen items from a JSON array; null or empty text returns an empty list.
		ArrayList<GameItem> arrayList = new ArrayList<GameItem>();
		if (string != null && !string.isEmpty()) {
			JSONArray jsonArray = new JSONArray(string);
			int length=jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				GameItem gItem = new GameItem();
				gItem.setId(jsonObject.getInt("id"));
				System.out.println("jsonObject.getInt"+jsonObject.getInt("id"));
				gItem.setGameName(jsonObject.getString("title"));

				gItem.setGameImg(jsonObject.getString("icon"));
				gItem.setGameSize(jsonObject.getString("size"));
				// Stores display text, not a number: the raw down_nu value followed by a fixed
				// suffix, so "350" becomes "350" plus that suffix.
				gItem.setGameDownNum(jsonObject.getString("down_nu")+"人下载");
				gItem.setGameDownloadUrl(jsonObject.getString("download_url"));
				gItem.setGameVersion(jsonObject.getString("versionName"));
				gItem.setGameVersionCode(jsonObject.getInt("versionCode"));
				gItem.setPackagename(jsonObject.getString("package"));
				gItem.setGameType(jsonObject.getString("cate_name"));
				
				arrayList.add(gItem);
			}
		}
		return arrayList;
	}
	
	public static ArrayList<GameItem> getUpdateGameItems(String string,Context mContext) 
			throws Exception {
		// Uses the same field mapping as getGameItems and also updates
		// DalrivikUpdateListFragment.updateHashMap. An empty array clears the map. A non-empty
		// array only adds or replaces entries, so packages from earlier calls that are absent now
		// stay in the map. Null or empty text leaves the map untouched.
		ArrayList<GameItem> arrayList = new ArrayList<GameItem>();
		if (string != null && !string.isEmpty()) {
			JSONArray jsonArray = new JSONArray(string);
			int length=jsonArray.length();
			if(length == 0)
                DalrivikUpdateListFragment.updateHashMap.clear();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				GameItem gItem = new GameItem();
				gItem.setId(jsonObject.getInt("id"));
				System.out.println("jsonObject.getInt"+jsonObject.getInt("id"));
				gItem.setGameName(jsonObject.getString("title"));

				gItem.setGameImg(jsonObject.getString("icon"));
				gItem.setGameSize(jsonObject.getString("size"));
				gItem.setGameDownNum(jsonObject.getString("down_nu")+"人下载");
				gItem.setGameDownloadUrl(jsonObject.getString("download_url"));
				gItem.setGameVersion(jsonObject.getString("versionName"));
				gItem.setGameVersionCode(jsonObject.getInt("versionCode"));
				gItem.setPackagename(jsonObject.getString("package"));
				gItem.setGameType(jsonObject.getString("cate_name"));
				arrayList.add(gItem);
				// Entries are keyed by package name, so two items with the same package leave only
				// the later one in the map, while both stay in the returned list.
				DalrivikUpdateListFragment.updateHashMap.put(gItem.getPackagename(), gItem);
			}
		}
		return arrayList;
	}

	public static ArrayList<GameAlbumItem> getSortTitleList(String string)
			throws Exception {
		// Category entries take their id from "cid" rather than "id" and carry pinyin instead of
		// status and url.
		ArrayList<GameAlbumItem> albumItems = new ArrayList<GameAlbumItem>();
		if (string != null && !string.isEmpty()) {
			JSONArray jsonArray = new JSONArray(string);
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				GameAlbumItem albumItem = new GameAlbumItem();
				albumItem.setId(jsonObject.getInt("cid"));
				albumItem.setTitle(jsonObject.getString("title"));
				albumItem.setPinyin(jsonObject.getString("pinyin"));
				albumItem.setImg(jsonObject.getString("img"));
				albumItems.add(albumItem);
			}
		}
		return albumItems;
	}
	
	public static ArrayList<GameAlbumItem> getSearchSortList(String string)
			throws Exception {
		// Like getSortTitleList, but each category also gets a synopsis built from its required
		// "apps" array.
		ArrayList<GameAlbumItem> albumItems = new ArrayList<GameAlbumItem>();
		if (string != null && !string.isEmpty()) {
			JSONArray jsonArray = new JSONArray(string);
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				GameAlbumItem albumItem = new GameAlbumItem();
				albumItem.setId(jsonObject.getInt("cid"));
				albumItem.setPinyin(jsonObject.getString("pinyin"));
				albumItem.setTitle(jsonObject.getString("title"));
				
				JSONArray array = new JSONArray(jsonObject.getString("apps"));
				// Up to three app names; a category with fewer shows the ones it has.
				String title = (array.optString(0)+"    "+array.optString(1)+"    "+array.optString(2)).trim();
				albumItem.setSynopsis(title);
				albumItem.setImg(jsonObject.getString("img"));
				albumItems.add(albumItem);
			}
		}
		return albumItems;
	}

	public static ArrayList<String> getHotKeyWord(String string)
			throws Exception {
		// getString converts non-string elements to text, so a number 5 becomes "5".
		ArrayList<String> arrayList = new ArrayList<String>();
		if (string != null && !string.isEmpty()) {
			JSONArray jsonArray = new JSONArray(string);
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				
				arrayList.add(jsonArray.getString(i));
			}
		}
		return arrayList;
	}

	public static List<GameItem> getPushGameItemList(String json, Context mContext) throws JSONException {
		// Unlike the list parsers above, null or empty text returns null. game_id fills the id and
		// img fills the preview image.
		List<GameItem> pushGameItemList = new ArrayList<GameItem>();
		if (json != null && !json.isEmpty()) {
			JSONArray jsonArray = new JSONArray(json);
			int size = jsonArray.length();
			Log.e("==========>", "====================> size = " + size);
			for (int i = 0; i < size; i++) {
				GameItem pushGame = new GameItem();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				pushGame.setId(jsonObject.getInt("game_id"));
				pushGame.setGamePrvImg(jsonObject.getString("img"));
				pushGame.setTitle(jsonObject.getString("title"));
				pushGame.setGameInstruction(jsonObject.getString("content"));
				pushGame.setDate(jsonObject.getString("date"));
				pushGame.setTime(jsonObject.getString("ctime"));
				pushGameItemList.add(pushGame);
			}
		}else{
			pushGameItemList = null;
		}
			
		return pushGameItemList;
	}

	public static GameItems getSearchGamesData(String string,Context context)
			throws Exception {
		// count comes from the server's "number" field and is not taken from the list, so the two
		// are independent. game_list goes through getGameItems, and the whole result is null only
		// for null or empty input.
		GameItems searchGames = new GameItems();
		if (string != null&&!string.equals("")) {
			JSONObject jsonObject = new JSONObject(string);
			searchGames.setCount(jsonObject.getInt("number"));
			ArrayList<GameItem> arrayList = getGameItems(jsonObject.getString("game_list"),context);
			searchGames.setArrayList(arrayList);
		}else{
			searchGames = null;
		}
		return searchGames;
	}

	public static ArrayList<Keyword> getKeywordData(String string)throws Exception {
		// Each keyword pairs its "title" text with the integer "flag" as its type; null or empty
		// input returns null.
		ArrayList<Keyword> keywords = new ArrayList<Keyword>();
		if (string != null && !string.isEmpty()) {
			JSONArray array = new JSONArray(string);
			int len = array.length();
			for (int i = 0; i < len; i++) {
				Keyword keyword = new Keyword();
				JSONObject object = array.getJSONObject(i);
				keyword.key = object.getString("title");
				keyword.type = object.getInt("flag");
				keywords.add(keyword);
			}
			
		}else{
			keywords = null;
		}
		return keywords;
	}

	public static ArrayList<GameAlbums> getGameAlbumsList(String string)throws Exception {
		// Builds one display row per element. Flag 1 gives a filled row holding only the first
		// album; any other flag holds the first album and the second one when present. "list" must
		// have at least one element, because getString(0) throws on an empty array.
		ArrayList<GameAlbums> gameAlbums = new ArrayList<GameAlbums>();
		if (string != null && !string.isEmpty()) {
			JSONArray m_array = new JSONArray(string);
			int m_size = m_array.length();
			for(int i = 0 ; i < m_size;i++){
				// Each element is read as text and parsed again, which works because getString
				// turns a nested object into its JSON text.
				String albumJson = m_array.getString(i);
				JSONObject jsonObject = new JSONObject(albumJson);
				int type = jsonObject.getInt("flag");
				JSONArray data = jsonObject.getJSONArray("list");
				GameAlbums albums = new GameAlbums();
				if(type == 1){
					albums.setFill(true);
					albums.setOneAlbumItem(getGameAlbumItem(data.getString(0)));
				}else{
					albums.setFill(false);
					albums.setOneAlbumItem(getGameAlbumItem(data.getString(0)));
					if(data.length()>1){
						albums.setTowAlbumItem(getGameAlbumItem(data.getString(1)));
					}
				}
				gameAlbums.add(albums);
			}
			
		}else{
			gameAlbums = null;
		}
		return gameAlbums;
	}
	
	public static GameAlbumItem getGameAlbumItem(String string)throws Exception {
		// Requires the same five fields as getAlbumItems. There is no guard for empty text, so
		// empty input throws a JSONException.
		GameAlbumItem albumItem = new GameAlbumItem();
		JSONObject jsonObject = new JSONObject(string);
		albumItem.setId(jsonObject.getInt("id"));
		albumItem.setImg(jsonObject.getString("img"));
		albumItem.setStatus(jsonObject.getInt("status"));
		albumItem.setUrl(jsonObject.getString("url"));
		albumItem.setTitle(jsonObject.getString("title"));
		return albumItem;
	}

	


}
