/*
 * Runs a bound Android service that downloads game packages over HTTP one at a time, resuming
 * partial files with Range requests, and tracks each item's status in memory, in the database and
 * in a status notification. add and start put items into the insertion-ordered cache as WAIT.
 * runNextTask then starts the first WAIT item as a DLThread on a single-thread executor. The
 * thread reports progress through onThreadRun, and every exit path ends in onThreadEnd, which
 * persists the item, notifies, broadcasts, may queue an auto-install and then calls runNextTask
 * again. Connectivity broadcasts pause queued work off wifi and resume it on wifi, and install
 * callbacks are rebroadcast with the same status intent.
 */
package com.dalrivik.gamecenter.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dalrivik.gamecenter.R;
import com.dalrivik.gamecenter.DalrivikDownloadActivity;
import com.dalrivik.gamecenter.analytics.AnalyticsV1;
import com.dalrivik.gamecenter.dao.DownloadFileSchedule;
import com.dalrivik.gamecenter.data.GameItem;
import com.dalrivik.gamecenter.install.InstallManagerImpl;
import com.dalrivik.gamecenter.interfaces.DownloadCallbackListener;
import com.dalrivik.gamecenter.interfaces.DownloadTaskCountChangeListener;
import com.dalrivik.gamecenter.interfaces.InstallCallbackListener;
import com.dalrivik.gamecenter.util.DeviceManager;
import com.dalrivik.gamecenter.util.DownloadManager;
import com.dalrivik.gamecenter.util.LogUtil;
import com.dalrivik.gamecenter.util.NetWorkManager;
import com.dalrivik.gamecenter.util.DalrivikPrefences;
import com.dalrivik.gamecenter.util.StorageUtil;
import com.dalrivik.gamecenter.widget.DalrivikToast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadService extends Service implements InstallCallbackListener {
    /**
     * Number of bytes read from the network and written to the file in each pass of the download
     * loop.
     */
    private static final int BUFFER_SIZE = 8192;
    /**
     * Together with RANGE this builds the resume header, e.g. downsize 1000 and filesize 5000 give
     * "Range: bytes=1000-5000".
     */
    private static final String BYTES = "bytes=";
    private static final String RANGE = "Range";
    /**
     * Connect timeout in milliseconds; it is applied only to the ranged download connection, not
     * to the size-probe connection opened before it.
     */
    private static final int CONNECT_TIME_OUT = 5000;
    private static final int BIG_SIZE = 8388608;

    /**
     * Holds the current ongoing-download notification; progress updates edit its RemoteViews in
     * place, and other paths replace it with a freshly built one.
     */
    private NotificationManager notifiManager = null;
    private Notification notification;
    /**
     * Static and created lazily on first use with request code NOTIFICATION_ID, so every ongoing
     * notification opens the download activity through the same PendingIntent.
     */
    private static PendingIntent pIntent;

    public static boolean all_delete_task = false;

    /**
     * Insertion-ordered map from game id to item; its order decides which WAIT item runNextTask
     * starts first, and iterations, puts and removes in this class lock on the map itself.
     */
    private LinkedHashMap<Long, GameItem> cache;

    /**
     * Ids that are queued or running; when it is empty sendNotification shows the stopped text
     * instead of progress. BG_PAUSE items stay in it so they still count as pending.
     */
    private HashSet<Long> mWaitSet = new HashSet<Long>();

    /** 最大线程数 */
    private static final int MAX_THREAD = 1;

    /** 缓存文件信息的数据库操作类 */
    private DownloadFileSchedule mFileSchedule;

    /** 回调接口 */
    private DownloadCallbackListener mCallback;

    /**
     * Receives cache.size() each time onTaskCountChange runs, i.e. after adds, deletes and
     * finished downloads.
     */
    private DownloadTaskCountChangeListener mTaskCountCallback;

    /**
     * Single worker, so at most one DLThread body executes at a time; a task submitted while
     * another runs waits in the executor's queue.
     */
    public ExecutorService exec = Executors.newSingleThreadExecutor();

    private DownloadManager mDownloadManager;

    /**
     * Returned from onBind so in-process clients can call the public methods on this instance
     * directly.
     */
    public class DLServiceBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    private final IBinder binder = new DLServiceBinder();

    /**
     * Read before each download and on every pass of the read loop; starts from the storage state
     * sampled when the receiver is registered.
     */
    private boolean isExternalStorageOk = false;

    private BroadcastReceiver mExternalStorageReceiver;

    /**
     * 是否在信号正常时，自动执行下一个任务默认执行
     */
    private boolean enableRunNextTask = true;

    /**
     * Set by onUnbind and reset only in onCreate; while true runNextTask starts nothing, running
     * threads stop at their next check, and onThreadEnd skips the non-final notification.
     */
    private boolean serviceWillDie = false;

    /**
     * Id of the download interrupted by a network or I/O failure, or parked by pauseAll;
     * runBgPauseTask restarts it ahead of the others. -1 means none, and runNextTask resets it
     * whenever it picks a WAIT item.
     */
    private long holdId = -1L;
    /**
     * The running or most recent DLThread; onThreadEnd and delete set it to null, and runNextTask
     * refuses to start another while it is non-null and still running.
     */
    private DLThread workThread;

    private NetWorkManager networkManager;
    private BroadcastReceiver mNetStatusReceiver;
    /** 上次收到的网络状态: -1 未知, 0 非wifi, 1 wifi */
    private int lastWifiState = -1;

    /**
     * Also receives install progress for this service, which registers itself as the listener in
     * onCreate.
     */
    private InstallManagerImpl installManager;

    /** 数据库更新时 */
    private void updataDB(GameItem item) {
        if (mFileSchedule != null) {
            mFileSchedule.update(item);
        }
    }

    /** 监听线程开始 */
    private void onThreadStart(long gid) {
        // Posts the ongoing notification for the item, then broadcasts DOWNLOADING only if the
        // status is still DOWNLOADING; runNextTask sets that status before submitting the thread,
        // so a normal start broadcasts it, while an item paused in between does not.
        GameItem g = cache.get(gid);
        String name = null;
        int status = 0;
        if (g != null) {
            sendNotification(g, false);
            name = g.getGameName();
            status = g.getAppStatus();
            LogUtil.d("send notification with id:" + gid);
        } else {
            LogUtil.e("should not be there DLS:onThreadStart cache has not id:" + gid);
        }
        LogUtil.i("onThreadStart: " + gid + " " + name);

        if (status == DownloadManager.DOWNLOADING)
            sendBroadcast(gid, DownloadManager.DOWNLOADING);

    }

    /** 监听下载进度 */
    private void onThreadRun(long gid, int precent) {
        // Runs on the executor thread, once per change in the integer percent, and feeds both the
        // bound client callback and the notification.
        LogUtil.i("onThreadRun: " + gid + "\t" + precent + "%");
        if (mCallback != null) {
            // 回调传送百分比
            mCallback.onDownloadProgressChange(gid, precent);
        } else {
            LogUtil.d("mCallback is null!!");
        }
        // Fast path: edit the existing notification's views and repost it under the shared
        // NOTIFICATION_ID.
        if (notification != null && notification.contentView != null) {
            notification.contentView.setTextViewText(R.id.notification_progress,
                    precent + "%");
            notification.contentView.setViewVisibility(R.id.notification_msg, View.VISIBLE);
            notifiManager.notify(DownloadManager.NOTIFICATION_ID, notification);
        } else {
            // When no notification exists yet, this branch only builds one without posting it; the
            // next progress change finds it and posts it through the fast path.
            GameItem g = cache.get(gid);
            String name = null;
            if (g != null) {
                name = g.getGameName();
            }

            // Title carries the number of items in the cache, e.g. three queued games give a title
            // formatted with 3.
            String title = getResources().getString(R.string.notification_title, cache.size());
            String msg = getResources().getString(R.string.notification_msg, name);

            if (pIntent == null) {
                pIntent = PendingIntent.getActivity(this, DownloadManager.NOTIFICATION_ID,
                        new Intent(this, DalrivikDownloadActivity.class), 0);
            }
            notification = new Notification(R.drawable.noti_downloads_samll,
                    title,
                    System.currentTimeMillis());
            notification.contentView = new RemoteViews(getPackageName(), R.layout.notification);
            notification.contentView.setViewVisibility(R.id.notification_msg, View.VISIBLE);
            notification.contentView.setTextViewText(R.id.notification_title, title);
            notification.contentView.setTextViewText(R.id.notification_msg, msg);
            notification.contentView.setTextViewText(R.id.notification_progress, precent + "%");
            notification.contentIntent = pIntent;
            notification.tickerText = title;
            notification.when = System.currentTimeMillis();
            // Auto-cancel lets a tap on the notification dismiss it as well as opening the
            // download activity.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }

    }

    /** 监听线程结束 */
    private void onThreadEnd(long gid) {
        // Runs on the executor thread after every thread exit: persists the item, and for FINISH
        // removes it from the cache, updates the count, posts the per-item finish notification and
        // records analytics; otherwise it refreshes the ongoing notification unless the service is
        // unbinding. It always broadcasts the status.
        GameItem g = cache.get(gid);
        if (g != null) {
            updataDB(g);
            int status = g.getAppStatus();

            if (g != null && status == DownloadManager.FINISH) {
                synchronized (cache) {
                    // Removing under the cache lock keeps the finished item out of iterations
                    // running in runNextTask, pauseAll or getAllData.
                    cache.remove(gid);
                }
                onTaskCountChange();

                sendNotification(g, true);
                // 下载完成统计
                AnalyticsV1.downItemok(this, gid, "0");
            } else if (!serviceWillDie) {
                sendNotification(g, false);
            }
            // Sent for every end status (FINISH, BG_PAUSE, PAUSE, ERR) so listeners can redraw the
            // item.
            sendBroadcast(gid, status);

            /**
             * 下载完成后自动安装
             */
            if (status == DownloadManager.FINISH) {
                if (DalrivikPrefences.getAutoInstall(getApplicationContext())) {
                    // Any what other than 1 reaches the install branch of mHandler; the message
                    // hands the install from the executor thread to the handler's thread.
                    Message msg = new Message();
                    msg.what = 100;
                    msg.obj = g;
                    mHandler.sendMessage(msg);
                }
            }

        }

        LogUtil.i("onThreadEnd" + ": " + gid + "\tcache.size=" + cache.size());
        // Early exits from run() reach here with the thread's run flag still true, so clearing
        // workThread is what lets the following runNextTask start the next item; that new task
        // queues behind the current one on the single executor.
        workThread = null;
        System.gc();
        runNextTask();
    }

    /**
     * Bound to the looper of the thread that constructed the service; what 1 shows the low-storage
     * toast and any other what installs the GameItem carried in obj, so both run off the executor
     * thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                onSdCardNoEnoughSpaceErr();
            } else {
                GameItem item = (GameItem) msg.obj;
                if (mDownloadManager != null) {
                    mDownloadManager.install(item);
                } else {
                    LogUtil.e("err:DLS:onThreadEnd:mDownloadManager is null!!");
                }
            }
        }
    };

    private void onThreadIOException(long gid) {
        LogUtil.e("IOException:" + gid);
    }

    private void onThreadErr(long gid) {
        LogUtil.e("OnThreadErr:" + gid);
    }

    /**
     * Reports the new count to the listener, then passes a null item to sendNotification, which
     * only rewrites the title count or cancels the notification when the cache is empty.
     */
    private void onTaskCountChange() {
        if (mTaskCountCallback != null) mTaskCountCallback.onTaskCountChange(cache.size());
        sendNotification(null, false);
        LogUtil.d("onTaskCountChange:" + cache.size());
    }

    public void setOnTaskCountChangeListener(DownloadTaskCountChangeListener callback) {
        mTaskCountCallback = callback;
    }

    /**
     * Picks the first matching case in order: empty cache cancels, no queued ids shows the stopped
     * text, a null item refreshes the title, end posts a finish notification, and anything else
     * rebuilds the ongoing progress notification. Example: two cached items, empty mWaitSet and
     * end false give the stopped text titled with 2.
     */
    private void sendNotification(GameItem item, boolean end) {
        LogUtil.w("updateNotification:" + item + "\t:" + end);

        // A finishing item is removed from the cache before this call, so end true must pass even
        // when the cache is now empty to still show its finish notification.
        if (cache.size() <= 0 && !end) {
            notifiManager.cancel(DownloadManager.NOTIFICATION_ID);
            return;
        }

        // Only edits an already existing notification; with none, nothing is posted in this case.
        if (mWaitSet.size() <= 0 && !end) {
            if (notification != null && notification.contentView != null) {
                notification.contentView.setTextViewText(R.id.notification_title,
                        getString(R.string.notification_title, cache.size()));
                notification.contentView.setTextViewText(R.id.notification_msg,
                        getResources().getString(R.string.notification_stop_msg));
                notification.contentView.setTextViewText(R.id.notification_progress, "");
                notification.tickerText = getString(R.string.dl_notifi_pause);
                if (cache.size() > 0) {
                    notifiManager.notify(DownloadManager.NOTIFICATION_ID, notification);
                } else {
                    notifiManager.cancel(DownloadManager.NOTIFICATION_ID);
                }
            }
            return;
        }

        // Title refresh after a count change or a start; this too needs an existing notification.
        if (item == null && !end) {
            if (notification != null && notification.contentView != null) {
                notification.contentView.setTextViewText(R.id.notification_title,
                        getString(R.string.notification_title, cache.size()));
                notification.tickerText = getString(R.string.notification_title, cache.size());
                notifiManager.notify(DownloadManager.NOTIFICATION_ID, notification);
            }
            return;
        }

        // With end true the item must be non-null; only a FINISH item gets a notification, any
        // other end status posts nothing here.
        if (end) {
            if (item.getAppStatus() == DownloadManager.FINISH) {
                notification = new Notification(R.drawable.noti_finish,
                        item.getGameName(),
                        System.currentTimeMillis());
                Intent intent = new Intent(this, DalrivikDownloadActivity.class);
                intent.putExtra("DalrivikDownloadActivity", 1);
                notification.contentView = new RemoteViews(getPackageName(), R.layout.notification);
                notification.contentView.setViewVisibility(R.id.notification_msg, View.VISIBLE);
                notification.contentView.setTextViewText(R.id.notification_title,
                        item.getGameName());
                notification.contentView.setTextViewText(R.id.notification_msg,
                        getString(R.string.dl_notifi_finish));
                notification.contentView.setTextViewText(R.id.notification_progress, "");
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                // Using the item id as both request code and notification id gives each finished
                // game its own notification and PendingIntent, separate from the shared ongoing
                // one; FLAG_UPDATE_CURRENT keeps the extra current.
                notification.contentIntent = PendingIntent.getActivity(this,
                        (int) item.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

                notifiManager.notify((int) item.getId(), notification);
            }
        } else {
            String title = getResources().getString(R.string.notification_title, cache.size());
            String msg = getResources().getString(R.string.notification_msg, item.getGameName());
            // Percent stored on the item, which the download loop updates each time the integer
            // percent changes.
            int precent = item.getFileDownPrecent();

            if (pIntent == null) {
                pIntent = PendingIntent.getActivity(this, DownloadManager.NOTIFICATION_ID,
                        new Intent(this, DalrivikDownloadActivity.class), 0);
            }
            notification = new Notification(R.drawable.noti_downloads_samll,
                    title,
                    System.currentTimeMillis());
            notification.contentView = new RemoteViews(getPackageName(), R.layout.notification);
            notification.contentView.setViewVisibility(R.id.notification_msg, View.VISIBLE);
            notification.contentView.setTextViewText(R.id.notification_title, title);
            notification.contentView.setTextViewText(R.id.notification_msg, msg);
            notification.contentView.setTextViewText(R.id.notification_progress, precent + "%");
            notification.contentIntent = pIntent;
            notification.tickerText = title;
            notification.when = System.currentTimeMillis();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // The rebuilt notification is posted only while items remain in the cache.
            if (cache.size() > 0) {
                notifiManager.notify(DownloadManager.NOTIFICATION_ID, notification);
            }
        }
    }

    private void sendNotification(boolean netOk) {
    }

    /**
     * Status contract for listeners: action THREAD_STATUS_CHANGE_ACTION with the game id and the
     * DownloadManager status as extras.
     */
    private void sendBroadcast(long gid, int status) {
        Intent intent = new Intent();
        intent.setAction(DownloadManager.THREAD_STATUS_CHANGE_ACTION);
        intent.putExtra(DownloadManager.INTENT_EXTERA_ID, gid);
        intent.putExtra(DownloadManager.INTENT_EXTERA_STATUS, status);
        sendBroadcast(intent);
        LogUtil.i("send Broadcast\tid:" + gid + "\tstatus:" + status);
    }
    
    /**
     * Same intent plus the error text; install callbacks use it when the installer reports a
     * message.
     */
    private void sendBroadcast(long gid, int status, String errormsg) {
        Intent intent = new Intent();
        intent.setAction(DownloadManager.THREAD_STATUS_CHANGE_ACTION);
        intent.putExtra(DownloadManager.INTENT_EXTERA_ID, gid);
        intent.putExtra(DownloadManager.INTENT_EXTERA_STATUS, status);
        intent.putExtra(DownloadManager.INTENT_EXTERA_STATUS_ERROR_MSG, errormsg);
        sendBroadcast(intent);
        LogUtil.i("send Broadcast\tid:" + gid + "\tstatus:" + status);
    }

    @Override
    public void onCreate() {
        // The cache must exist before the receivers are registered, because their handlers iterate
        // it and can call runNextTask.
        super.onCreate();
        serviceWillDie = false;
        LogUtil.i("DownloadService onCreate");
        notifiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        cache = new LinkedHashMap<Long, GameItem>();
        mFileSchedule = DownloadFileSchedule.getInstance(getApplicationContext());
        mDownloadManager = DownloadManager.getInstance(getApplicationContext());
        networkManager = new NetWorkManager(this);
        installManager = InstallManagerImpl.getInstance(getApplicationContext());
        // Routes install status and progress back into onInstallStatusChange and
        // onInstallStatusChangeByProgress.
        installManager.setInstallCallbackListenter(this);
        registerSDStatusListener();
        registerNetStatusListener();

        // Reloads persisted items; nothing is downloading right after creation, so items saved as
        // DOWNLOADING are requeued as WAIT. No task is started here; that waits for start,
        // startAll, enableRunNextTask or a wifi transition.
        ArrayList<GameItem> list = mFileSchedule.getAllData(false);
        for (GameItem item : list) {
            if (item.getAppStatus() == DownloadManager.DOWNLOADING) {
                item.setAppStatus(DownloadManager.WAIT);
                mWaitSet.add(item.getId());
            }
            cache.put(item.getId(), item);

        }
        LogUtil.d("DownloadService onCreate : cache.size=" + cache.size());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * when unbind service, we should release some resources
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // Marking the service as dying first stops runNextTask, so the paused worker's onThreadEnd
        // does not start another item.
        serviceWillDie = true;

        if (workThread != null) {
            // pause() leaves an explicit PAUSE intact and otherwise marks the item BG_PAUSE, so it
            // resumes automatically later.
            workThread.pause();
        }

        if (mExternalStorageReceiver != null) {
            unregisterReceiver(mExternalStorageReceiver);
            // Nulling the receivers after unregistering keeps onDestroy from unregistering them a
            // second time, which Android rejects with an exception.
            mExternalStorageReceiver = null;
        }
        if (mNetStatusReceiver != null) {
            unregisterReceiver(mNetStatusReceiver);
            mNetStatusReceiver = null;
        }
        // Always returns true, which under the Service contract asks the system to call onRebind
        // for later binds; serviceWillDie remains true until onCreate.
        return serviceWillDie;
    }

    @Override
    public void onDestroy() {

        LogUtil.i("DownloadService onDestroy");
        if (mExternalStorageReceiver != null) {
            unregisterReceiver(mExternalStorageReceiver);
        }
        if (mNetStatusReceiver != null) {
            unregisterReceiver(mNetStatusReceiver);
        }
        // shutdown stops new submissions but lets a running or already queued download task
        // finish.
        exec.shutdown();

        super.onDestroy();
    }

    private void registerSDStatusListener() {
        mExternalStorageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Environment.MEDIA_MOUNTED)) {
                    isExternalStorageOk = true;
                } else {
                    isExternalStorageOk = false;
                }
                LogUtil.i("Storage change:" + isExternalStorageOk);
            }
        };

        // 监听磁盘状态广播,但无效
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);

        registerReceiver(mExternalStorageReceiver, filter);
        // Initial value comes from the current external storage state, independent of any
        // broadcast.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            isExternalStorageOk = true;
        } else {
            isExternalStorageOk = false;
        }
    }

    // wifi与mobile网络的切换
    private void registerNetStatusListener() {
        // Ignores the intent's extras and asks NetWorkManager whether wifi is connected at the
        // time of delivery.
        mNetStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onNetStatusNotification(networkManager.isWifiConnected());
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetStatusReceiver, filter);
    }

    private void onNetStatusNotification(boolean isWifi) {
        // Acts only on a change: e.g. lastWifiState 1 and another wifi broadcast returns at once,
        // while -1 reacts to either value.
        if ((isWifi && lastWifiState == 1)
                || ((!isWifi) && lastWifiState == 0)) return;
        LogUtil.i("on net status change broadcast:" + isWifi);
        if (isWifi) {
            lastWifiState = 1;
            // Back on wifi: requeue items that were paused in the background and start the next
            // one.
            runBgPauseTask();
        } else {
            lastWifiState = 0;
            // Mobile data or no network both count as non-wifi: WAIT and BG_PAUSE items become
            // BG_PAUSE, so user-paused items stay separate and only background ones resume on
            // wifi.
            pauseAll(true);
            sendNotification(null, false);
        }
    }

    /**
     * Requeues every BG_PAUSE item as WAIT and broadcasts the change. When the held id is still
     * cached it is set to WAIT and started first, while it is the only WAIT item; the rest are
     * requeued afterwards and start one by one as each download ends.
     */
    private void runBgPauseTask() {
        if (cache == null || cache.size() <= 0) return;
        GameItem item = null;
        LogUtil.i("%%%%%%% runBgPauseTask %%%%%%%%:  " + holdId);
        // A held download deleted while the network was down leaves only the others to resume.
        if (holdId > 0 && cache.get(holdId) != null) {
            item = cache.get(holdId);
            item.setAppStatus(DownloadManager.WAIT);
            mWaitSet.add(holdId);
            runNextTask();
            synchronized (cache) {
                for (GameItem ii : cache.values()) {
                    item = ii;
                    if (item.getAppStatus() == DownloadManager.BG_PAUSE) {
                        item.setAppStatus(DownloadManager.WAIT);
                        mWaitSet.add(item.getId());
                        sendBroadcast(item.getId(), DownloadManager.WAIT);
                    }
                }
            }
            return;
        }

        synchronized (cache) {
            for (GameItem ii : cache.values()) {
                item = ii;
                if (item.getAppStatus() == DownloadManager.BG_PAUSE) {
                    item.setAppStatus(DownloadManager.WAIT);
                    mWaitSet.add(item.getId());
                    sendBroadcast(item.getId(), DownloadManager.WAIT);
                }
            }
        }

        runNextTask();
    }

    /**
     * @param enable
     *            whether the next waiting task may be started automatically
     */
    public void enableRunNextTask(boolean enable) {
        // Re-enabling immediately tries to start the next waiting item; disabling does not stop a
        // running download.
        enableRunNextTask = enable;
        if (enable) {
            runNextTask();
        }
    }

    /**
     * Starts at most one item: the first WAIT entry in cache order. It needs free space for the
     * remaining bytes, e.g. 100 MB total with 40 MB done needs 60 MB. Without that space the item
     * becomes BG_PAUSE, a toast is queued and the method stops, so later WAIT items are not tried.
     */
    private void runNextTask() {
        if (serviceWillDie || !enableRunNextTask) {
            LogUtil.e("DLS:runNextTask: interrupt service will die");
            return;
        }
        GameItem item = null;
        LogUtil.e("LYSLYSLYS******",
                "****************>cache.size = " + cache.size() + " cache.id = ");
        // Parsed as (running worker) or (empty cache); a worker whose run flag is already false
        // does not block a new start.
        if (workThread != null && workThread.isRun()
                || cache.size() <= 0) {
            LogUtil.e("runNextTask fail!! workThread!=null or cache.size=" + cache.size());
            if (workThread != null) workThread.dump();
            return;
        } else {

            synchronized (cache) {
                for (Map.Entry<Long, GameItem> o : cache.entrySet()) {
                    item = o.getValue();
                    if (item == null) {
                        continue;
                    }
                    if (item.getAppStatus() == DownloadManager.WAIT) {
                        LogUtil.e("SFW",
                                "****************>File.size = " + item.getFileSize()
                                        + " downSize= " + item.getFileDownloadSize());

                        long needSize = item.getFileSize() - item.getFileDownloadSize();
                        if (!DeviceManager.hasEnoughSpaceOnSdCard(needSize)) {
                            LogUtil.e("device has no enough space on sdcard!!");
                            item.setAppStatus(DownloadManager.BG_PAUSE);

                            sendBroadcast(item.getId(), DownloadManager.BG_PAUSE);
                            updataDB(item);
                            mHandler.sendEmptyMessage(1);
                            return;
                        }

                        // Picking a WAIT item clears the held id even when no network is
                        // available.
                        holdId = -1;
                        if (isNetConnection()) {
                            // Status is set to DOWNLOADING before submission so onThreadStart
                            // broadcasts it.
                            workThread = new DLThread(item);
                            item.setAppStatus(DownloadManager.DOWNLOADING);
                            LogUtil.e("LYSLYS*****s",
                                    "===============1111111111111> data = " + item.getId()
                                            + " ,title = "
                                            + item.getTitle());
                            exec.execute(workThread);
                        } else {
                            // Without a network the item stays WAIT and remains queued for a later
                            // runNextTask.
                            workThread = null;
                            System.gc();
                        }
                        LogUtil.i("runNextTask:" + item.getId() + " " + item.getGameName()
                                + " is start!");
                        LogUtil.dump("runNextTask", item);
                        break;

                    }
                    LogUtil.i("continue:" + item.getGameName() + " : "
                            + item.getAppStatus());
                }
            }

        }
    }

    private void onSdCardNoEnoughSpaceErr() {
        LogUtil.e(".............sdcard space not enough!!");
        // Called from mHandler so the toast is shown on the handler's looper thread, not on the
        // executor thread.
        DalrivikToast.make(getApplicationContext(),
                getString(R.string.install_new_sdcard_not_enough),
                Toast.LENGTH_LONG);
    }

    /**
     * Unit of work for one item; it is never started as a thread but submitted to exec, so run()
     * executes on the executor's thread. downsize and filesize start from the item's stored values
     * and track progress during the transfer.
     */
    public class DLThread extends Thread {
        private GameItem mItem;
        private boolean run = true;
        private long id;
        /**
         * Set only by finishAndDelete; makes the finally block cancel the notification and
         * broadcast UNDOWNLOAD.
         */
        boolean finishAndDeleteThis = false;
        long downsize;
        long filesize;

        public DLThread(GameItem data) {
            mItem = data;
            id = data.getId();
            downsize = mItem.getFileDownloadSize();
            filesize = mItem.getFileSize();
        }

        public GameItem getmItem() {
            return mItem;
        }

        /**
         * Returns the game id rather than a thread id; delete compares it with the id being
         * removed.
         */
        @Override
        public long getId() {
            return id;
        }

        /**
         * Clearing run stops the read loop before its next chunk; an explicit PAUSE is kept,
         * anything else becomes BG_PAUSE.
         */
        public void pause() {
            run = false;
            if (mItem.getAppStatus() != DownloadManager.PAUSE) {
                mItem.setAppStatus(DownloadManager.BG_PAUSE);
            }
        }

        public boolean isRun() {
            return run;
        }

        /**
         * Used by pauseAll right after pause(): records the item as held, marks it WAIT and
         * persists it, so pauseAll's loop then turns it into BG_PAUSE or PAUSE together with the
         * queued items.
         */
        public void save() {
            holdId = id;
            mItem.setAppStatus(DownloadManager.WAIT);

            updataDB(mItem);
        }

        public void dump() {
            LogUtil.e("DLThread.dump",
                    "thread.run:" + run + "\t" + id + ":" + mItem.getGameName()
                            + "is runing\tstatus:" + mItem.getAppStatus());
        }

        /**
         * ERR plus the flag makes the worker stop and, in its finally block, report the item as
         * UNDOWNLOAD.
         */
        public void finishAndDelete() {
            mItem.setAppStatus(DownloadManager.ERR);
            run = false;
            finishAndDeleteThis = true;
        }

        @Override
        public void run() {

            HttpURLConnection conn = null;
            BufferedInputStream bis = null;
            RandomAccessFile out = null;
            // Every return inside the try below still passes through finally, which always ends
            // with onThreadEnd; the two checks before the try end the thread without it.
            synchronized (mItem) {

                // Returns without onThreadEnd, so nothing starts the next item from this path.
                if (workThread == null || cache.size() == 0) return;
                if (mItem == null) {
                    onThreadEnd(-1);
                    LogUtil.e("gid.-1\tshould not be there!! DLS.run");
                    return;
                }
                // Storage, network or unbinding block the start: the item is parked as BG_PAUSE
                // and onThreadEnd clears workThread before trying the next item.
                if (!isExternalStorageOk || !isNetConnection() || serviceWillDie) {
                    mItem.setAppStatus(DownloadManager.BG_PAUSE);
                    onThreadEnd(id);
                    LogUtil.e("gid." + id + "\tthread end case: sd or net");
                    return;
                }
                onThreadStart(id);
                run = true;
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                int precent = -1;
                File mSaveFile = null;
                try {

                    URL url = new URL(mItem.getGameDownloadUrl());
                    // A size probe runs when either stored value is unknown; the download then
                    // restarts from byte 0 with the server's Content-Length as size.
                    if (filesize <= 0 || downsize <= 0) {
                        conn = (HttpURLConnection) url.openConnection();
                        int responseCode = conn.getResponseCode();
                        LogUtil.d("url:" + url + " responseCode=" + responseCode);
                        filesize = conn.getContentLength();
                        downsize = 0;
                        conn.disconnect();
                    }
                    // A missing length (getContentLength gives -1) or zero length marks the item
                    // ERR, and finally then ends the thread.
                    if (filesize <= 0) {
                        mItem.setAppStatus(DownloadManager.ERR);
                        onThreadErr(id);
                        return;
                    }
                    mItem.setFileSize(filesize);
                    mItem.setFileDownloadSize(downsize);

                    // A save path ending with a separator is a directory, and the file name is
                    // taken from conn, which at this point is the disconnected probe connection
                    // and is non-null only when the probe ran.
                    String savePath = mItem.getSavePath();
                    if (savePath.endsWith(File.separator)) {
                        String fileName = DownloadManager.getFileName(conn);
                        savePath += fileName;
                        mItem.setSavePath(savePath);
                        LogUtil.e("mItem:" + id + " " + savePath);
                    }

                    // Checked again here because the size may only now be known from the probe.
                    long needSize = mItem.getFileSize() - mItem.getFileDownloadSize();

                    if (!DeviceManager.hasEnoughSpaceOnSdCard(needSize)) {
                        LogUtil.e("device has no enough space on sdcard!!");
                        mItem.setAppStatus(DownloadManager.BG_PAUSE);

                        sendBroadcast(mItem.getId(), DownloadManager.BG_PAUSE);
                        updataDB(mItem);
                        mHandler.sendEmptyMessage(1);
                        return;
                    }

                    // 开始接收文件流！
                    File filefolder;
                    // The save path must contain a separator; lastIndexOf would otherwise return
                    // -1 and substring would throw.
                    String filePath = savePath.substring(0, savePath
                            .lastIndexOf(File.separator));
                    filefolder = new File(filePath);

                    filefolder.mkdirs();

                    mSaveFile = new File(savePath);
                    // A directory at the target path, or an old file when starting from byte 0, is
                    // deleted so the new data starts clean.
                    if (mSaveFile.isDirectory() || (mSaveFile.exists() && downsize <= 0)) {
                        mSaveFile.delete();
                    }
                    // Trusts the file over the stored progress when the file is shorter, e.g. 3 MB
                    // recorded but 2.5 MB on disk resumes at 2.5 MB; a missing file has length 0.
                    if (mSaveFile.length() < downsize) {
                        downsize = mSaveFile.length();
                    }
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(CONNECT_TIME_OUT);
                    // Asks for the remaining bytes, e.g. "bytes=2621440-10485760" after 2.5 MB of
                    // a 10 MB file.
                    conn.setRequestProperty(RANGE, BYTES + downsize + "-" + filesize);
                    int responseCode = conn.getResponseCode();
                    LogUtil.d("url:" + url + " responseCode=" + responseCode + "[" + downsize
                            + "/" + filesize + "]");
                    // A server that ignores the range sends the whole file from its start.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        downsize = 0;
                    }
                    // 404 is the only status marked ERR here; other failures throw from
                    // getInputStream and are handled as BG_PAUSE in the IOException catch.
                    if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                        mItem.setAppStatus(DownloadManager.ERR);
                        onThreadErr(id);
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    bis = new BufferedInputStream(in);
                    LogUtil.d("thread run:" + mItem.getGameName());

                    // Mode "rwd" writes each update of the file's content synchronously to
                    // storage; seeking to downsize appends a resumed range, or overwrites from
                    // byte 0 after a 200 reply.
                    out = new RandomAccessFile(mSaveFile, "rwd");
                    byte[] buf = new byte[BUFFER_SIZE];
                    int len = 0;

                    out.seek(downsize);
                    // Progress is reported and stored only when the value from getPrecentInt
                    // changes, not on every chunk.
                    int oldPrecent = DownloadManager.getPrecentInt(downsize, filesize);
                    precent = oldPrecent;
                    if (mItem.getAppStatus() == DownloadManager.DOWNLOADING)
                        onThreadRun(id, precent);
                    long time = SystemClock.uptimeMillis();
                    // The loop ends when storage is lost, run is cleared by pause or
                    // finishAndDelete, the item is set to PAUSE by pause(gid), or the stream ends.
                    while (isExternalStorageOk && run) {
                        if (mItem.getAppStatus() == DownloadManager.PAUSE) {
                            LogUtil.e("====2222222222======>thread end:with pause");
                            break;
                        }
                        len = bis.read(buf);
                        if (len == -1) {

                            LogUtil.e("******************** read -1");
                            break;
                        }

                        out.write(buf, 0, len);
                        downsize += len;
                        int newPrecent = DownloadManager.getPrecentInt(downsize, filesize);

                        if (newPrecent != oldPrecent) {

                            oldPrecent = newPrecent;
                            mItem.setFileDownloadSize(downsize);
                            mItem.setFileDownPrecent(newPrecent);

                            // Progress is saved only at multiples of five, e.g. 5, 10 and 15
                            // percent; after an interruption the file is longer than the stored
                            // size, so the next run resumes from the stored size and rewrites the
                            // overlap.
                            if (newPrecent % 5 == 0) updataDB(mItem);
                            LogUtil.i(mItem.getGameName());
                            if (mItem.getAppStatus() == DownloadManager.DOWNLOADING
                                    && !serviceWillDie) {
                                onThreadRun(id, newPrecent);
                            }
                        }

                        if (SystemClock.uptimeMillis() - time > 1000) {
                            time = SystemClock.uptimeMillis();
                        }
                    }

                    // 无论以何种方式退出循环，都按 IOException 处理
                    LogUtil.e("LYSLYS======######", "==11111111111========>thread end:with ioException   "
                            + isExternalStorageOk + "   " + run);
                    // Finishing the stream also lands in the IOException catch, which sets
                    // BG_PAUSE; finally then promotes the item to FINISH when all bytes are
                    // present, e.g. downsize 5000 of filesize 5000.
                    throw new IOException();

                } catch (MalformedURLException e1) {
                    LogUtil.e("=====================MalformedURLException");
                    onThreadErr(id);
                    mItem.setAppStatus(DownloadManager.ERR);
                    e1.printStackTrace();
                } catch (SocketException e) {
                    LogUtil.e("=====================socketException");
                    // Network-type failures remember the item as held so the next wifi transition
                    // restarts it first; an explicit PAUSE is kept, anything else becomes
                    // BG_PAUSE.
                    holdId = id;
                    if (mItem.getAppStatus() != DownloadManager.PAUSE) {
                        mItem.setAppStatus(DownloadManager.BG_PAUSE);
                    }
                    e.printStackTrace();
                } catch (SocketTimeoutException e) {
                    holdId = id;
                    if (mItem.getAppStatus() != DownloadManager.PAUSE) {
                        mItem.setAppStatus(DownloadManager.BG_PAUSE);
                    }
                    LogUtil.e("=====================SocketTimeoutException");
                    e.printStackTrace();
                } catch (UnknownHostException e) {
                    holdId = id;
                    if (mItem.getAppStatus() != DownloadManager.PAUSE) {
                        mItem.setAppStatus(DownloadManager.BG_PAUSE);
                    }
                    LogUtil.e("=====================UnknownHostException");

                    e.printStackTrace();
                } catch (IOException e) {
                    LogUtil.e("=====================IOException");
                    // A deleted item also arrives here with status ERR and is set to BG_PAUSE and
                    // held; its cache entry is already gone, so runBgPauseTask skips it.
                    holdId = id;
                    if (mItem.getAppStatus() != DownloadManager.PAUSE) {
                        mItem.setAppStatus(DownloadManager.BG_PAUSE);
                    }
                    onThreadIOException(id);
                    e.printStackTrace();
                } finally {
                    LogUtil.e("=====================finally");
                    // Clearing run lets runNextTask treat this worker as finished even before
                    // workThread is cleared.
                    run = false;
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    mItem.setFileDownloadSize(downsize);
                    // Completion is judged by byte count, not by how the loop ended; the size is
                    // clamped to filesize before FINISH is set.
                    if (filesize > 0 && downsize >= filesize) {
                        downsize = filesize;
                        mItem.setFileDownloadSize(downsize);
                        mItem.setFileSize(filesize);
                        mItem.setAppStatus(DownloadManager.FINISH);
                    }

                    // Only BG_PAUSE items stay queued; FINISH, PAUSE and ERR leave the wait set.
                    if (mItem.getAppStatus() != DownloadManager.BG_PAUSE) {
                        mWaitSet.remove(id);
                    }
                    // The deletion path cancels the ongoing notification and reports UNDOWNLOAD;
                    // onThreadEnd then finds no cache entry for the id and only starts the next
                    // item.
                    if (finishAndDeleteThis) {
                        LogUtil.e("====333333333333333333======>finishAndDeleteThis");
                        LogUtil.e(mItem.getGameName() + "will delete");
                        notifiManager.cancel(DownloadManager.NOTIFICATION_ID);
                        sendBroadcast(id, DownloadManager.UNDOWNLOAD);
                        workThread = null;
                        System.gc();
                        onTaskCountChange();
                    }
                    // Always last, still on the executor thread and inside the item lock, so the
                    // next task is queued only after this one's cleanup.
                    onThreadEnd(id);
                }
            }
        }
    }

    public DLThread getWorkThread() {
        return workThread;
    }

    /**
     * 向列表中添加一项下载,并储存到数据库
     */
    public boolean add(GameItem item) {
        boolean retVal = false;
        if (item == null || cache == null || mFileSchedule == null) {
            LogUtil.e("DLS:add: ERR: should not be there");
            if (item != null) LogUtil.dump("DLS:add", item);
            else LogUtil.e("param is null");
            if (cache != null) LogUtil.d("cache.size=" + cache.size());
            else LogUtil.e("cache is null!!");
            if (mFileSchedule != null) LogUtil.d("mFileSchedule is ok");
            else LogUtil.e("fileSchdule is null!!");
        }
        LogUtil.i("dls:add:" + item.getGameName() + "process:" + item.getFileDownPrecent());

        long gid = item.getId();
        // Rejects ids already in the cache, and database records whose file still exists; a record
        // whose file is missing is deleted and the item is added again.
        GameItem added = cache.get(gid);
        if (added != null) {
            LogUtil.e("already add this id:" + gid);
            return retVal;
        }
        added = mFileSchedule.getData(gid);

        if (added != null) {
            boolean exist = StorageUtil.isFileExist(added.getSavePath());
            if (exist) {
                LogUtil.e("already add this id:" + gid);
                return retVal;
            } else {
                mFileSchedule.delete(gid);
                LogUtil.e("add file with same id: file not exist or sd stauts err delete id:"
                        + gid);
            }
        }

        item.setAppStatus(DownloadManager.WAIT);
        mWaitSet.add(item.getId());

        synchronized (cache) {
            cache.put(gid, item);
        }
        retVal = mFileSchedule.save(item);

        if (retVal) {
            onTaskCountChange();
            LogUtil.i("add id:" + gid + " to db success");
        } else {
            LogUtil.i("add id:" + gid + " to db fail");
        }
        sendBroadcast(gid, item.getAppStatus());
        return retVal;
    }

    /**
     * bg true parks items as BG_PAUSE for automatic resumption on wifi, false as PAUSE; only WAIT
     * and BG_PAUSE items change, and items already PAUSE stay as they are.
     */
    public void pauseAll(boolean bg) {
        GameItem item = null;

        if (workThread != null) {
            workThread.pause();
            workThread.save();
        }

        synchronized (cache) {
            for (GameItem ii : cache.values()) {
                item = ii;
                if (item.getAppStatus() == DownloadManager.WAIT
                        || item.getAppStatus() == DownloadManager.BG_PAUSE) {
                    int status = bg ? DownloadManager.BG_PAUSE : DownloadManager.PAUSE;
                    item.setAppStatus(status);
                    updataDB(item);
                    sendBroadcast(item.getId(), status);
                }
            }
        }
        // With no WAIT items left, the running worker's onThreadEnd finds nothing to start.
        mWaitSet.clear();
        LogUtil.e("-----------.....................pauseAll finish");
    }

    /**
     * Starts only the first WAIT item and leaves PAUSE and BG_PAUSE items untouched.
     */
    public void startAll() {
        runNextTask();
    }

    /**
     * 暂停
     */
    public boolean pause(long gid) {
        GameItem item = cache.get(gid);
        boolean r = false;
        if (item != null) {
            item.setAppStatus(DownloadManager.PAUSE);
            mWaitSet.remove(item.getId());
            mFileSchedule.update(item);
            LogUtil.i("pause:" + item.getGameName() + " :" + item.getAppStatus());
            sendBroadcast(item.getId(), item.getAppStatus());
            r = true;
        } else {
            LogUtil.e("should not be there:DLS.pause id:" + gid + " is not in list!!");
        }

        return r;
    }

    /**
     * 加入等待队列并尝试开始下一个任务
     */
    public boolean start(long gid) {
        boolean retVal = false;
        GameItem item = cache.get(gid);
        if (item != null) {

            item.setAppStatus(DownloadManager.WAIT);
            mWaitSet.add(item.getId());
            mFileSchedule.update(item);
            LogUtil.w(item.getGameName() + " " + gid + " run::\twaiting  filesize:"
                    + item.getFileSize());
            retVal = true;
            sendNotification(null, false);
            sendBroadcast(item.getId(), item.getAppStatus());
        }
        runNextTask();
        return retVal;
    }

    public void delete(long gid) {
        LogUtil.w("will delete from db" + " id=" + gid);
        LogUtil.w("============== work  = " + workThread);
        GameItem item = null;

        synchronized (cache) {
            // Removing from the cache first means the running worker's onThreadEnd finds no entry
            // and does not persist or re-notify this item.
            item = cache.remove(gid);
        }

        if (workThread != null) {
            LogUtil.w("=============>will delete from workThread  id=" + workThread.getId());

            if (workThread.getId() == gid) {
                workThread.finishAndDelete();
            }
        }

        boolean ok = mWaitSet.remove(gid);
        LogUtil.e("=============>ok = " + ok + " mWaitSet.remove = " + gid);

        if (item != null) {
            item.setAppStatus(DownloadManager.ERR);
            // Listeners see the item as not downloaded immediately, before the worker has stopped.
            sendBroadcast(gid, DownloadManager.UNDOWNLOAD);
        }

        onTaskCountChange();

        if (mFileSchedule != null) {
            // The database copy replaces the cached one for cancelling the install task and
            // finding the file; when no record exists, no file is deleted.
            item = mFileSchedule.getData(gid);
            installManager.cancelTask(item);
            mFileSchedule.delete(gid);
        }

        if (item != null) {
            File file = new File(item.getSavePath());
            file.delete();
        }
    }

    public int getWaitSize() {
        return mWaitSet == null ? 0 : mWaitSet.size();
    }

    /**
     * 返回下载项
     */
    public GameItem getData(long gid) {
        GameItem g = null;
        if (cache != null) {
            synchronized (cache) {
                g = cache.get(gid);
            }
        }

        if (g == null && mFileSchedule != null) {
            synchronized (mFileSchedule) {
                g = mFileSchedule.getData(gid);
            }
            if (g != null) queryStatus(g);
        }

        return g;
    }

    /**
     * Copies the keys under the lock; the list is detached from the cache.
     */
    public ArrayList<Long> getAllDataId() {
        ArrayList<Long> list = new ArrayList<Long>();
        if (cache != null) {
            synchronized (cache) {
                for (long g : cache.keySet()) {
                    list.add(g);
                }
            }
        }
        return list;
    }

    /**
     * New list holding the same live GameItem objects the service and worker modify.
     */
    public ArrayList<GameItem> getAllData() {
        ArrayList<GameItem> list = new ArrayList<GameItem>();
        if (cache != null) {
            synchronized (cache) {
                list.addAll(cache.values());
            }
        }
        return list;
    }

    /**
     * 下载项 查看状态
     */
    public void queryStatus(GameItem item) {
        if (item == null || cache == null) {
            LogUtil.e("should not be there:DLS.queryStatus selectStatus\titem:" + item
                    + "\tcache:" + cache);
            return;
        }
        long id = item.getId();
        String savepath = item.getSavePath();
        GameItem ci = cache.get(id);
        if (ci == null) {
            LogUtil.i("=========="
                    + "> dls:queryStatus", item.getGameName() + ":" + item.getGameVersionCode()
                    + ":" + item.getGameVersion());
            int dlStatus = DownloadManager.installStatusToDLStatus(installManager
                    .getGameItemInstallState(item));
            if (dlStatus == DownloadManager.UNINSTALL) {
                if (savepath != null && !savepath.isEmpty()
                        && StorageUtil.isFileExist(savepath)) {
                    File file = new File(savepath);
                    if (file == null || !file.isFile() || item.getFileSize() <= 0
                            || file.length() < item.getFileSize()) {

                    } else {

                        LogUtil.i(item.getGameName() + "\tgetStatus file exist :"
                                + savepath);
                        item.setAppStatus(DownloadManager.UNINSTALL);

                        return;
                    }
                }

                LogUtil.i(item.getGameName() + "\tgetStatus file !exist ");
                item.setAppStatus(DownloadManager.UNDOWNLOAD);
                item.setFileDownloadSize(0);
                item.setFileSize(0);
                item.setFileDownPrecent(0);

            } else if (dlStatus == DownloadManager.INSTALLING) {

                LogUtil.i(item.getGameName() + "\t getStatus installing item = " + item + " id = "
                        + item.getId());
                // Shows install progress only for the id most recently reported by the installer
                // and only for save paths ending in ".spk".
                if (item.getId() == gameId && item.getSavePath().endsWith(".spk")) {
                    item.setFileDownPrecent(installPrecent);
                }
                item.setAppStatus(dlStatus);
            } else if (dlStatus == DownloadManager.INSTALL_PREPARE) {
                item.setAppStatus(dlStatus);

            } else if (dlStatus == DownloadManager.INSTALL_UNPACKING) {
                item.setAppStatus(dlStatus);
            } else {
                LogUtil.i(item.getGameName() + "\tgetStatus install ");
                item.setAppStatus(dlStatus);
            }
        } else {
            LogUtil.i(item.getGameName() + "\tgetStatus cache ");
            item.setAppStatus(ci.getAppStatus());
        }
    }

    private boolean isNetConnection() {
        // Any connection counts here, while onNetStatusNotification pauses queued work when wifi
        // is absent.
        return networkManager.isWifiConnected() || networkManager.isMobileConnected();
    }

    public void setDownloadCallbackListener(DownloadCallbackListener callback) {
        mCallback = callback;
    }

    public void install(GameItem item) {
        installManager.install(item);
    }

    /**
     * Last game id and percent reported by the installer callbacks, read by queryStatus.
     */
    private long gameId;
    private int installPrecent;

    @Override
    public void onInstallStatusChange(Long gid, int status, String errorMsg) {
        LogUtil.e("======************gid = " + gid + "**: status =  " + status
                + " errorMSG = " + errorMsg);
        int dlStatus = DownloadManager.installStatusToDLStatus(status);
        // The error-message extra is added only when the installer supplies non-empty text.
        if (errorMsg != null && !errorMsg.isEmpty()) {
            LogUtil.e("install err: " + errorMsg);
            sendBroadcast(gid, dlStatus, errorMsg);
        }else{
            sendBroadcast(gid, dlStatus);
        }
        if (cache != null) {
            GameItem item = cache.get(gid);
            if (item != null) {
                LogUtil.e("============================onInstallStatus: find this in cache ");
            }
        }

        // Records the id without a percent, so queryStatus may pair it with the percent of an
        // earlier progress report.
        gameId = gid;
        LogUtil.i("onInstallStatusChange :" + gid + " status:" + status + " dlStatus:" + dlStatus
                + " ::" + errorMsg);
    }

    @Override
    public void onInstallStatusChangeByProgress(Long gid, int status, int precent,
            String errorMsg) {
        LogUtil.e("===========================##########=gid: = " + gid
                + " === status = " + status + "  == precent = " + precent);
        // The id and percent are stored only while a download callback is registered.
        if (mCallback != null) {
            gameId = gid;
            installPrecent = precent;
            int dlStatus = DownloadManager.installStatusToDLStatus(status);
            mCallback.onDownloadOrInstallProgressChange(gid, dlStatus, precent);
        } else {
            LogUtil.d("mCallback is null!!");
        }
    }
}
