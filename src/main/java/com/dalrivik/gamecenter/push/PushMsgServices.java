/*
 * Fetches the latest pushed game from the server, posts a notification for it, and re-arms a
 * one-shot alarm that starts the service again. Each start runs executeTask on a new thread. That
 * thread reads the type extra, cancels the alarm for -1, and otherwise schedules the next run
 * INTERVAL ahead and then downloads the list. Connectivity is sampled once in onCreate, so an
 * instance that receives several starts reuses that snapshot. The stored push id only ever
 * increases, so the same game is not notified twice.
 */
package com.dalrivik.gamecenter.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.dalrivik.gamecenter.data.Constants;
import com.dalrivik.gamecenter.data.GameItem;
import com.dalrivik.gamecenter.util.FileUtils;
import com.dalrivik.gamecenter.util.JsonUtils;
import com.dalrivik.gamecenter.util.NotificationUtils;
import com.dalrivik.gamecenter.util.DalrivikPrefences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 此类主要实现推送逻辑
 */
public class PushMsgServices extends Service {
			
	public static long MINUTE = 60 * 1000;
	/**
	 * 15 minutes, that is 900000 ms, between alarm-driven runs.
	 */
	public static long INTERVAL = 15 * MINUTE; 
	/**
	 * Milliseconds, applied to connect, socket read and connection-pool wait alike.
	 */
	private static final int CONNECTION_TIMEOUT = 6000;
	/**
	 * Snapshot taken in onCreate and not refreshed on later starts of the same instance.
	 */
	private NetworkInfo activeNetworkInfo;
	protected static final String mGetURL = Constants.Config.serverUrl("http://api.pushhost.example/game/");
	@Override
	public void onCreate() {
		super.onCreate();
		activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
	}

	/**
	 * 当前网络是否可用
	 */
	public boolean isConnectedNetwork() {
		// False when there was no active network at creation time.
		return activeNetworkInfo != null ? activeNetworkInfo.isConnected()
				: false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 根据意图执行相应的任务
	 */
	public void executeTask(Intent intent) {
		// Offline, it stops without touching the alarm, except for the cancel request (type -1)
		// that the connectivity receiver sends when the network drops, which cancels it.
		if (!isConnectedNetwork() && intent.getIntExtra("type", 0) != -1) { // 网络不可用，直接退出
			stopSelf();
		} else {
			long timeInterval = INTERVAL;
			int type = intent.getIntExtra("type", 0);
			if (type == -1) {
				// A negative interval makes setupAlarm cancel the pending alarm instead of setting
				// one.
				timeInterval = -1;
				setupAlarmAndQuit(timeInterval);
			} else {
				// The alarm is set before the download, so a failing fetch still leaves the next
				// run scheduled; stopSelf is requested here while the fetch continues on this
				// worker thread.
				setupAlarmAndQuit(timeInterval);
				getPushData();
			}
		}
	}

	/**
	 * 获取最新推送游戏
	 */
	public void getPushData() {
		try {
			List<GameItem> items = getPushGameItemList();
			if (items != null && items.size() > 0) {
				// Only the last entry of the parsed list is compared, so the list order from the
				// server decides which game counts as newest.
				GameItem pushGame = items.get(items.size() - 1);
				long savePushGid = DalrivikPrefences.getPushGameId(this);
				// Example: stored id 40 and last item 42 notifies and stores 42; item 42 again on
				// the next run is skipped.
				if (pushGame.getId() > savePushGid) {
					Log.e("LYS====>", "===============>...");
					DalrivikPrefences.setPushGameId(this, pushGame.getId());
					NotificationUtils.notificationPush(this, pushGame);
				}
			}
		} catch (Exception e) {
			// Any failure, whether network, parsing or notification, is printed and the run ends
			// without notifying.
			e.printStackTrace();
		}
	}

	/**
	 * 从网络上获取最近推送的游戏列表
	 */
	public List<GameItem> getPushGameItemList() throws Exception {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpParams httpParams = httpclient.getParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, CONNECTION_TIMEOUT);
		ConnManagerParams.setTimeout(httpParams, CONNECTION_TIMEOUT);
		
		StringBuffer geturl = new StringBuffer(mGetURL);
		// Requests the daily game list with n=7 appended to the configured base URL.
		geturl.append("daily_game.php?n=7");
		HttpGet httpget = new HttpGet(geturl.toString());
		HttpResponse response = httpclient.execute(httpget);

		/* 获取返回状态的JSON */
		InputStream is = response.getEntity().getContent();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line = "";
		String jsonString = "";
		// Lines are concatenated without their line breaks before parsing.
		while ((line = reader.readLine()) != null) {
			jsonString += line;
		}
		// The raw response is saved under the hash code of the request URL as its name.
		FileUtils.saveGameDataXML(jsonString, String.valueOf(geturl.toString()
				.hashCode()));
		List<GameItem> gameItems = JsonUtils.getPushGameItemList(jsonString,this);
		
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return gameItems;

	}

	/**
	 * 启动周期性的定时器，执行完任务后退出该服务
	 */
	private void setupAlarmAndQuit(long millis) {
		setupAlarm(this, millis);
		stopSelf();
	}

	/**
	 * 启动周期性的定时器，millis小于0时取消定时器
	 */
	public static void setupAlarm(Context context, long millis) {
		// Alarm identity depends on this intent's component, package and category, so a cancel
		// with negative millis matches the one set here.
		Intent serviceIntent = new Intent();
		serviceIntent.setPackage(context.getClass().getPackage().getName());
		serviceIntent.setClass(context, PushMsgServices.class);
		serviceIntent.addCategory("all");
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent, so an older alarm no longer
		// starts the service.
		PendingIntent senderIntent = PendingIntent.getService(context, 0,
				serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Zero fires at once; INTERVAL fires at now + 900000 ms, waking the device because of
		// RTC_WAKEUP.
		if (millis >= 0) {
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
					+ millis, senderIntent);
		} else {
			alarmManager.cancel(senderIntent);
		}
	}
	
	 static int date = 0;
	@SuppressWarnings("deprecation")
	@Override
	public void onStart(final Intent intent, int startId) {
		// Runs the task off the main thread because getPushData does blocking network I/O.
		new Thread(new Runnable() {
			@Override
			public void run() {			  
				executeTask(intent);
			}
		}).start();
		
	}
	
	/**
	 * Overriding onStartCommand without calling super means the framework does not also call
	 * onStart, so each start runs the task once.
	 */
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {			  
				executeTask(intent);
			}
		}).start();
		
		 // Not sticky: after the process is killed, only the alarm or a receiver starts the
		 // service again.
		 return START_NOT_STICKY;	
	}
}
