/*
 * Sends install and download statistics as HTTP GET requests whose query strings are built from
 * name=value pairs. Each report method queues a task on a shared pool; the task builds the pairs,
 * joins them with createReport, appends them to the base URL and sends the request through get,
 * ignoring the response. Any failure is printed and dropped, so callers never see an error and get
 * no result back.
 */
package com.dalrivik.gamecenter.analytics;

import android.content.Context;

import com.dalrivik.gamecenter.data.Constants;
import com.dalrivik.gamecenter.util.DeviceInfo;
import com.dalrivik.gamecenter.util.LogUtil;
import com.dalrivik.gamecenter.util.DalrivikPrefences;

import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AnalyticsV1 {
    private static final String TAG = AnalyticsV1.class.getSimpleName();
    /**
     * Each report URL is this base with the joined pairs appended directly.
     */
    private static final String BASE_TONGJI_URL = Constants.Config.serverUrl("http://stats.example/game.html?");

    /**
     * With four threads, at most four reports run at once and further tasks wait in the pool's
     * queue.
     */
    private static ExecutorService mExecutorService = Executors.newFixedThreadPool(4);

    /**
     * The value is joined as its string form with no encoding, so ("game_id", 42L) gives
     * "game_id=42" and a null value gives "name=null".
     */
    public static String createMessage(String name, Object value) {
        return name + "=" + value;
    }

    /**
     * The context argument is not used; this just forwards with notify set to true.
     */
    public static void event(String event_id, Context context, String[] params) {
        event(event_id, true, params);
    }

    public static void event(String event_id, boolean notify, String[] params) {
    }

    /**
     * Every entry gets a trailing "&" and the last one is then deleted, so
     * {"c=down_ok","game_id=7"} gives "c=down_ok&game_id=7"; the array needs at least one entry
     * for that final deletion.
     */
    private static StringBuilder createReport(String[] report) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < report.length; i++) {
            sb.append(report[i]).append("&");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb;
    }

    /**
     * Returns at once, and the report is built later on a pool thread, so the context is used
     * after this call ends.
     */
    public static void installItem(final Context context, final long gameid, final String userId) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    String control = createMessage("c", "game_install");
                    String gid = createMessage("game_id", gameid);
                    String uid = createMessage("user_id", userId);
                    String imei = createMessage("imei", DeviceInfo.getIMEI(context));
                    String phone_id = createMessage("phone_id", DalrivikPrefences.getDeviceId(context));
                    // Only the device info is URL-encoded, using the one-argument encode and
                    // therefore the platform's default charset, while the other values go into the
                    // query as they are.
                    String phone_info = createMessage("phone_info",
                            URLEncoder.encode(DalrivikPrefences.getDeviceInfo(context)));
                    StringBuilder sb = createReport(new String[] { control, gid, uid, imei, phone_id, phone_info });
                    get(BASE_TONGJI_URL + sb.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        mExecutorService.execute(task);
    }

    /**
     * Sends the same six pairs as installItem with "c=down_ok"; the pairs are joined in the
     * array's order, not in the order they were built.
     */
    public static void downItemok(final Context context, final long gameid, final String userId) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    String control = createMessage("c", "down_ok");
                    String imei = createMessage("imei", DeviceInfo.getIMEI(context));
                    String uid = createMessage("user_id", userId);
                    String gid = createMessage("game_id", gameid);
                    String phone_id = createMessage("phone_id", DalrivikPrefences.getDeviceId(context));
                    String phone_info = createMessage("phone_info",
                            URLEncoder.encode(DalrivikPrefences.getDeviceInfo(context)));
                    StringBuilder sb = createReport(new String[] { control, gid, uid, imei, phone_id, phone_info });
                    get(BASE_TONGJI_URL + sb.toString());

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        mExecutorService.execute(task);
    }

    /**
     * Same shape as downItemok, with the control value "down_nu".
     */
    public static void downItemPrepare(final Context context, final long gameid, final String userId) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    String control = createMessage("c", "down_nu");
                    String imei = createMessage("imei", DeviceInfo.getIMEI(context));
                    String uid = createMessage("user_id", userId);
                    String gid = createMessage("game_id", gameid);
                    String phone_id = createMessage("phone_id", DalrivikPrefences.getDeviceId(context));
                    String phone_info = createMessage("phone_info",
                            URLEncoder.encode(DalrivikPrefences.getDeviceInfo(context)));
                    StringBuilder sb = createReport(new String[] { control, gid, uid, imei, phone_id, phone_info });
                    get(BASE_TONGJI_URL + sb.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        mExecutorService.execute(task);
    }

    /**
     * Runs on a pool thread, so the blocking network call stays off the caller's thread. A new
     * client is made for each request, and network errors are printed without any retry.
     */
    private static void get(String url) {
        HttpGet get = new HttpGet(url);
        LogUtil.d(TAG, "url = " + url + " get = " + get);
        HttpClient client = new DefaultHttpClient();
        try {
            client.execute(get);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
