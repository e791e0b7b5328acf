/*
 * Fetches game center data with HTTP GET requests to a fixed server base URL and hands each
 * response body to a JsonUtils parser. Each fetch reads the body into one string, and most also
 * save it through FileUtils under a name taken from the hash of the request URL or payload. Every
 * request goes through one static HttpClient that is built lazily with 6-second timeouts before
 * the first execute. The Context is cast to Activity wherever DeviceInfo is read, so those methods
 * need an Activity context. Network, I/O and parser exceptions propagate to the caller.
 */
package com.dalrivik.gamecenter.online;

import android.app.Activity;
import android.content.Context;

import com.dalrivik.gamecenter.data.Constants;
import com.dalrivik.gamecenter.data.ApplicationItem;
import com.dalrivik.gamecenter.data.GameAlbumItem;
import com.dalrivik.gamecenter.data.GameAlbums;
import com.dalrivik.gamecenter.data.GameItem;
import com.dalrivik.gamecenter.data.GameItems;
import com.dalrivik.gamecenter.data.HomeDataInfo;
import com.dalrivik.gamecenter.data.Keyword;
import com.dalrivik.gamecenter.util.DeviceInfo;
import com.dalrivik.gamecenter.util.FileUtils;
import com.dalrivik.gamecenter.util.JsonUtils;
import com.dalrivik.gamecenter.util.DalrivikPrefences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The Agent to connect to GameCenter service and get some data from service
 * 
 */
public class GameCenterServiceAgent {
	/**
	 * Milliseconds, applied to the connect timeout, the socket read timeout and the
	 * connection-manager wait, so each phase of a request can stall for up to 6 seconds.
	 */
	private static final int CONNECTION_TIMEOUT = 6000;
	
	/**
	 * Base for every endpoint except the vote URL; each method appends a script path and query to
	 * a fresh StringBuffer copy of it.
	 */
	protected final String mGetURL = Constants.Config.serverUrl("http://api.gamehub.example/game/");

	/**
	 * The Context used for device information and preferences
	 */
	private Context mContext = null;
	/**
	 * Static, so every agent instance shares one client and its timeout settings once it has been
	 * created.
	 */
	private static HttpClient httpClient;
	/**
	 * Holds the agent returned by getInstance.
	 */
	private static GameCenterServiceAgent serviceAgent;

	/**
	 * The public constructor bypasses the singleton, but any instance it creates still uses the
	 * shared static httpClient.
	 */
	public GameCenterServiceAgent(Context context) {
		mContext = context;
	}

	/**
	 * Only the first call's context is stored. A later call with a different Activity gets the
	 * same agent, still bound to the first context.
	 */
	public static GameCenterServiceAgent getInstance(Context context) {
		if (serviceAgent == null)
			serviceAgent = new GameCenterServiceAgent(context);
		return serviceAgent;
	}

	/**
	 * Creates the client only when none exists and never replaces an existing one, so calling it
	 * before each request is cheap after the first time.
	 */
	public void changeHttpClient() {
		if (httpClient == null) {
			httpClient = new DefaultHttpClient();
			final HttpParams httpParams = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, CONNECTION_TIMEOUT);
			ConnManagerParams.setTimeout(httpParams, CONNECTION_TIMEOUT);
		}
	}
    /**
     * 获取首页数据
     */
	public HomeDataInfo getHomeData() throws Exception {
		changeHttpClient();
		StringBuffer geturl = new StringBuffer(mGetURL);
		geturl.append("v2/home.php?");
		// Sends the screen density as q. The Activity cast throws ClassCastException if the agent
		// was built with a non-Activity context.
		geturl.append("q="+DeviceInfo.getDeviceInfoIstance((Activity) mContext).densityDpi);
		HttpGet httpget = new HttpGet(geturl.toString());
		HttpResponse response = httpClient.execute(httpget);
		InputStream is = response.getEntity().getContent();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		// readLine strips line terminators, so the joined string has no newlines. That does not
		// affect JSON but does change any multi-line text values.
		String jsonString = "";
		String line = "";
		while ((line = reader.readLine()) != null)
			jsonString += line;
		
		// The file name is the decimal hashCode of the full URL. The same request therefore always
		// writes the same name, and a later fetch overwrites the earlier copy.
		FileUtils.saveGameDataXML(jsonString, String.valueOf(geturl.toString().hashCode()));		
		HomeDataInfo homeDataInfo = JsonUtils.getHomeJsonData(jsonString);
		
		// Close failures are only printed, so the already parsed result is still returned.
		if(is != null){
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return homeDataInfo;
	}
    /**
     * 获取游戏详情
     */
	public GameItem getGameDetaiData(GameItem gameItem) throws Exception {
		changeHttpClient();
		StringBuffer geturl = new StringBuffer(mGetURL);
		geturl.append("game_info.php?");
		geturl.append("game_id="+gameItem.getId());
		geturl.append("&phone_id="+DalrivikPrefences.getDeviceId(mContext));
		HttpGet httpget = new HttpGet(geturl.toString());
		HttpResponse response = httpClient.execute(httpget);
		InputStream is = response.getEntity().getContent();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String jsonString = "";
		String line = "";
		while ((line = reader.readLine()) != null)
			jsonString += line;
		FileUtils.saveGameDataXML(jsonString, String.valueOf(geturl.toString().hashCode()));
		// The parser fills the passed gameItem in place, and the same object is returned. Callers
		// therefore see their own instance mutated.
		JsonUtils.getDetaiGameItem(jsonString, gameItem,mContext); 
		if(is != null){
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return gameItem;
	}
	/**
	 * 更新UpDate包游戏列表
	 */
	public List<GameItem> getUpdateGameItemList(List<ApplicationItem> listItem)throws Exception{
		// Repeats the lazy setup from changeHttpClient, so both paths produce the same shared
		// client.
		if (httpClient == null) {
			httpClient = new DefaultHttpClient();
			final HttpParams httpParams = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, CONNECTION_TIMEOUT);
			ConnManagerParams.setTimeout(httpParams, CONNECTION_TIMEOUT);
		}
		 StringBuffer geturl = new StringBuffer(mGetURL);
		 geturl.append("update_apk.php?q=");
		 StringBuffer parmUrl=new StringBuffer("");
		 // Builds the JSON query by hand, for example
		 // {"imei":"X","sdk":"19","app_json":[{"package":"a.b","version":"3"},{"package":"c.d","version":"7"}]}.
		 // Values are not escaped, so a quote inside a field would end up in the JSON as is.
		 parmUrl.append("{\"imei\":\"");//imei
		 parmUrl.append(DeviceInfo.getDeviceInfoIstance((Activity) mContext).getIMEI());
		 parmUrl.append("\",\"sdk\":\"");
		 parmUrl.append(DeviceInfo.SDK);
		 parmUrl.append("\",\"app_json\":[");
		 for(int i=0;i<listItem.size();i++){
		 parmUrl.append("{\"package\":\"");
		 parmUrl.append(listItem.get(i).getPackagename()+"");
		 parmUrl.append("\",\"version\":\"");
		 parmUrl.append(listItem.get(i).getVersionCode()+"");
		 parmUrl.append("\"},");
		 }
		 // drop the trailing comma of the last entry
		 if(listItem.size()>0){
		 parmUrl.deleteCharAt(parmUrl.length()-1);
		 }
		 // With an empty list no comma is removed, and the array closes as "app_json":[]}.
		 parmUrl.append("]");
		 parmUrl.append("}");
		 // The whole JSON payload becomes the single q parameter. The one-argument
		 // URLEncoder.encode uses the platform default charset.
		 geturl.append(URLEncoder.encode(parmUrl.toString()));
		HttpGet httpget = new HttpGet(geturl.toString());
		HttpResponse response = httpClient.execute(httpget);
		InputStream is = response.getEntity().getContent();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String jsonString = "";
		String line = "";
		while ((line = reader.readLine()) != null)
			jsonString += line;
		// Runs after the body has been read and before caching and parsing.
		DeviceInfo.getDeviceInfoIstance((Activity)mContext).judgePhoneDeviceExist(mContext);
		// Unlike the other fetches, the cache name is hashed from the JSON payload rather than the
		// URL. Identical app lists therefore map to the same file.
		FileUtils.saveGameDataXML(jsonString, String.valueOf(parmUrl.toString().hashCode()));
		ArrayList<GameItem> gameItems = JsonUtils.getUpdateGameItems(jsonString,mContext);
		if(is != null){
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return gameItems;
	}
	/**
	 * 获取某一分类游戏列表
	 */
	public ArrayList<GameItem> getGameItemList(int id, int page,int top) throws Exception {
		changeHttpClient();
		StringBuffer geturl = new StringBuffer(mGetURL);
		// Negative top values select the endpoint: -10 goes to special.php, -100 goes to
		// subject.php, and any other negative value goes to category_list.php without a top
		// parameter. A non-negative top adds &top, so id=3, top=5, page=1 gives
		// category_list.php?cid=3&top=5&phone_id=...&page=1.
		if (top < 0) {
			switch (top) {
			case -10:
				geturl.append("special.php?");
				geturl.append("cid="+ id);
				break;
			case -100:
				geturl.append("subject.php?");
				geturl.append("cid="+ id);
				break;
			default:
				geturl.append("category_list.php?");
				geturl.append("cid="+ id);
				break;
			}
		}else{
			geturl.append("category_list.php?");
			geturl.append("cid="+ id);
			geturl.append("&top="+top);
		}
		// phone_id and page are appended after every branch, so all three endpoints receive them.
		geturl.append("&phone_id="+DalrivikPrefences.getDeviceId(mContext)+"");
		geturl.append("&page="+page+"");
		HttpGet httpget = new HttpGet(geturl.toString());
		HttpResponse response = httpClient.execute(httpget);
		InputStream is = response.getEntity().getContent();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String jsonString = "";
		String line = "";
		while ((line = reader.readLine()) != null)
			jsonString += line;
		FileUtils.saveGameDataXML(jsonString, String.valueOf(geturl.toString().hashCode()));
		ArrayList<GameItem> gameItems = JsonUtils.getGameItems(jsonString,mContext);
		if(is != null){
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return gameItems;
	}
	/**
	 * 获取游戏分类列表
	 */
	public ArrayList<GameAlbumItem> getGameSortTitleList() throws Exception {
		changeHttpClient();
		StringBuffer geturl = new StringBuffer(mGetURL);
		geturl.append("category.php");
		// Screens 480 pixels wide or narrower add p=1, so they get a different URL and also a
		// different cache file name.
		if(DeviceInfo.getDeviceInfoIstance((Activity)mContext).screenWith<=480){
			 geturl.append("?p=1");
		  }
		HttpGet httpget = new HttpGet(geturl.toString());
		HttpResponse response = httpClient.execute(httpget);
		InputStream is = response.getEntity().getContent();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				is));
		String jsonString = "";
		String line = "";
		while ((line = reader.readLine()) != null)
			jsonString += line;

		FileUtils.saveGameDataXML(jsonString, String.valueOf(geturl.toString().hashCode()));
		ArrayList<GameAlbumItem> albumItems = JsonUtils.getSortTitleList(jsonString);
		if(is != null){
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return albumItems;
	}
    /**
     * 获取机型列表
     */
	public String getPhoneList() throws Exception {
		changeHttpClient();
		StringBuffer geturl = new StringBuffer(mGetURL);
		// Returns the raw response text unparsed, and unlike most fetches it does not save it
		// through FileUtils.
		geturl.append("gamehub_phone_list.php");
		HttpGet httpget = new HttpGet(geturl.toString());
		HttpResponse response = httpClient.execute(httpget);
		InputStream is = response.getEntity().getContent();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				is));
		String jsonString = "";
		String line = "";
		while ((line = reader.readLine()) != null)
			jsonString += line;
		if(is != null){
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return jsonString;
	}
	/**
	 * 获取关键字
	 */
	public ArrayList<String>getNetWorkKeyword(String keyInfo)throws Exception{
		changeHttpClient();
		StringBuffer geturl = new StringBuffer(mGetURL);
		// A null keyInfo requests hot keywords. Otherwise the text is UTF-8 encoded and sent to
		// the title index lookup. Both responses go through the same getHotKeyWord parser and are
		// not cached.
		if(keyInfo==null){
		geturl.append("hot_keyword.php");
		}else{
		geturl.append("get_title_index.php?");
		geturl.append("title="+URLEncoder.encode(keyInfo,"UTF-8"));
		}
		HttpGet httpget = new HttpGet(geturl.toString());
		HttpResponse response = httpClient.execute(httpget);
		InputStream is = response.getEntity().getContent();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				is));
		String jsonString = "";
		String line = "";
		while ((line = reader.readLine()) != null)
			jsonString += line;
		
		ArrayList<String> albumItems = JsonUtils.getHotKeyWord(jsonString);
		if(is != null){
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return albumItems;
		}
	/**
	 * 获取搜索分类
	 */
	public ArrayList<GameAlbumItem> getSearchSortList() throws Exception {
		changeHttpClient();
		StringBuffer geturl = new StringBuffer(mGetURL);
		geturl.append("search_cate.php");
		HttpGet httpget = new HttpGet(geturl.toString());
		HttpResponse response = httpClient.execute(httpget);
		InputStream is = response.getEntity().getContent();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				is));
		String jsonString = "";
		String line = "";
		while ((line = reader.readLine()) != null)
			jsonString += line;
		FileUtils.saveGameDataXML(jsonString, String.valueOf(geturl.toString().hashCode()));
		// Parsed by getSearchSortList after caching under the URL hash, the same cache-then-parse
		// order as the category list.
		ArrayList<GameAlbumItem> albumItems = JsonUtils.getSearchSortList(jsonString);
		if(is != null){
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return albumItems;
	}
	/**
	 * 提交用户投票
	 */
	public void postUserVote(GameItem gameItem) throws Exception {
		changeHttpClient();
		// Uses its own host instead of mGetURL. user_id is always sent as 0, and c carries the
		// item's vote value.
		StringBuffer geturl = new StringBuffer(Constants.Config.serverUrl("http://st.gamehub.example/game.html?"));
		geturl.append("c="+gameItem.getUser_ovet());
		geturl.append("&user_id=0");
		geturl.append("&game_id="+gameItem.getId());
		geturl.append("&imei="+DeviceInfo.getDeviceInfoIstance((Activity) mContext).getIMEI());
		geturl.append("&phone_id="+DalrivikPrefences.getDeviceId(mContext));
		// Device info is encoded with the default charset, while the IMEI and phone_id are
		// appended unencoded.
		geturl.append("&phone_info="+URLEncoder.encode(DalrivikPrefences.getDeviceInfo(mContext)));
		HttpGet httpget = new HttpGet(geturl.toString());
		HttpResponse response = httpClient.execute(httpget);
		// The body is closed without being read, and the response is neither checked nor returned.
		// Only an exception from execute tells the caller the vote failed.
		response.getEntity().getContent().close();
	}
	/**
	 * 获取推送游戏数据
	 */
	public List<GameItem> getPushGameItemList()throws Exception{
		changeHttpClient();
		StringBuffer geturl = new StringBuffer(mGetURL);
		// Always requests n=7, and the response is cached under the hash of this fixed URL.
		geturl.append("daily_game.php?n=7");
		HttpGet httpget = new HttpGet(geturl.toString());
		HttpResponse response = httpClient.execute(httpget);
		InputStream is = response.getEntity().getContent();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String jsonString = "";
		String line = "";
		while ((line = reader.readLine()) != null)
			jsonString += line;
		FileUtils.saveGameDataXML(jsonString, String.valueOf(geturl.toString().hashCode()));
		List<GameItem> gameItems = JsonUtils.getPushGameItemList(jsonString,mContext);
		if(is != null){
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return gameItems;
	}
	/**
	 * 获取云端关键字数据
	 */
	public ArrayList<Keyword> getNewKeyword()throws Exception{
		changeHttpClient();
		StringBuffer geturl = new StringBuffer(mGetURL);
		geturl.append("v2/hot_keyword.php");
		HttpGet httpget = new HttpGet(geturl.toString());
		HttpResponse response = httpClient.execute(httpget);
		InputStream is = response.getEntity().getContent();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String jsonString = "";
		String line = "";
		while ((line = reader.readLine()) != null)
			jsonString += line;
		// Keyword data is parsed directly and not saved through FileUtils.
		ArrayList<Keyword> keyWord = JsonUtils.getKeywordData(jsonString);
		if(is != null){
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
			return keyWord;
	}
	/**
	 * 获取搜索数据
	 */
	public GameItems getSearchGames(String key, int page)throws Exception{
		changeHttpClient();
		StringBuffer geturl = new StringBuffer(mGetURL);
		geturl.append("search.php?");
		// The search key is UTF-8 encoded, so spaces and non-ASCII titles are escaped. Each page
		// has its own URL and therefore its own cache file.
		geturl.append("title="+URLEncoder.encode(key,"UTF-8"));
		geturl.append("&page="+page);
		geturl.append("&phone_id="+DalrivikPrefences.getDeviceId(mContext)+"");
		HttpGet httpget = new HttpGet(geturl.toString());
		HttpResponse response = httpClient.execute(httpget);
		InputStream is = response.getEntity().getContent();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				is));
		String jsonString = "";
		String line = "";
		while ((line = reader.readLine()) != null)
			jsonString += line;
		FileUtils.saveGameDataXML(jsonString, String.valueOf(geturl.toString().hashCode()));
		GameItems gameItems = JsonUtils.getSearchGamesData(jsonString,mContext);
		if(is != null){
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
			return gameItems;
	}
	/**
	 * 获取专辑游戏
	 */
	public ArrayList<GameAlbums> getAlbumsData(int mSpecialId)throws Exception{
		changeHttpClient();
		StringBuffer geturl = new StringBuffer(mGetURL);
		geturl.append("v2/toplist.php?");
		// Appending "&page=" right after "?" produces toplist.php?&page=N, with mSpecialId sent as
		// the page value.
		geturl.append("&page="+mSpecialId);
		HttpGet httpget = new HttpGet(geturl.toString());
		HttpResponse response = httpClient.execute(httpget);
		InputStream is = response.getEntity().getContent();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				is));
		String jsonString = "";
		String line = "";
		while ((line = reader.readLine()) != null)
			jsonString += line;
		// The albums response is parsed without being cached. Close errors below are printed and
		// the list is still returned.
		ArrayList<GameAlbums> albumsList = JsonUtils.getGameAlbumsList(jsonString);
		if(is != null){
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return albumsList;
	}
}
