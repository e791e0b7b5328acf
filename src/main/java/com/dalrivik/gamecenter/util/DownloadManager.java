/*
 * Fronts a bound DownloadService for the UI. Task, status, install and listener calls first run
 * isServiceConnection, which binds the service when dlService is null. They then forward to
 * dlService, or fall back to a default (false, 0, an empty list or an UNDOWNLOAD state) when no
 * binding is in place yet. The single instance holds the application context and the service
 * reference that onServiceConnected sets; stopService pauses all tasks, unbinds and clears that
 * reference so the next call binds again. Static helpers turn byte counts into percentages and
 * size text, pick a file name from a response or URL, and map install codes to the status codes
 * declared here.
 */
package com.dalrivik.gamecenter.util;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.dalrivik.gamecenter.analytics.AnalyticsV1;
import com.dalrivik.gamecenter.dao.DownloadFileSchedule;
import com.dalrivik.gamecenter.data.Constants;
import com.dalrivik.gamecenter.data.GameItem;
import com.dalrivik.gamecenter.interfaces.DownloadCallbackListener;
import com.dalrivik.gamecenter.interfaces.DownloadTaskCountChangeListener;
import com.dalrivik.gamecenter.service.DownloadService;

import java.io.File;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 单例模式 DownloadManager实例仅提供调用<功能>提供游戏对象添加，下载方法
 */
public class DownloadManager implements ServiceConnection {

    public static final String THREAD_STATUS_CHANGE_ACTION = "DLS_ThreadStatusChangeAction";
    /** 应用状态 **/
    /** 文件未下载 **/
    public final static int UNDOWNLOAD = 0xF019;
    /** 正在下载 **/
    public final static int DOWNLOADING = 0xF011;// 下载
    /** 暂停 **/
    public final static int PAUSE = 0xF012;
    /** 下载完成 **/
    public final static int FINISH = 0xF013;
    /** 解压中 **/
    public final static int INSTALL_UNPACKING = 0xF014;
    /** 正在安装 **/
    public final static int INSTALLING = 0xF015;
    /** 提交安装 **/
    public final static int INSTALL = 0xF016;
    /** 失败 **/
    public final static int ERR = 0xF017;
    /** 已安装 **/
    public final static int INSTALLED = 0xF018;
    /** 未安装 **/
    public final static int UNINSTALL = 0xF01A;
    /** 等待 **/
    public final static int WAIT = 0xF01B;
    /** 安装失败 **/
    public final static int INSTALL_ERR = 0xF01C;
    /** 切入后台暂停 **/
    public final static int BG_PAUSE = 0xF01D;
    /** 安装准备 复制文件 **/
    public final static int INSTALL_PREPARE = 0xF021;
    /** 安装中 正在执行安装命令 **/
    public final static int INSTALL_APK = 0xF022;
    /** 安装排队中 **/
    public final static int INSTALL_WAIT = 0xF023;

    public final static int NOTIFICATION_ID = 0x00f200;

    /**
     * Formats with at least one integer digit and exactly two decimals, so 1.5 prints as 1.50.
     */
    private final static DecimalFormat DFF = new DecimalFormat("##0.00");
    /**
     * Each constant is both the divisor and the exclusive upper bound of the unit named one step
     * below it: B (1024) ends the byte range, KB (1024*1024) ends the KB range, MB ends the MB
     * range and GB ends the GB range; see showSize.
     */
    private final static int B = 1024;
    private final static int KB = B * 1024;
    /**
     * KB * 1024 is computed in int, which holds 2^30 without overflow, and is then widened to
     * long.
     */
    private final static long MB = KB * 1024;
    /**
     * MB * 1024 is computed in long, giving 2^40, and then stored as a float.
     */
    private static final float GB = MB * 1024;

    /**
     * Keys for Intent extras carrying a game id, its status and an error message.
     */
    public static final String INTENT_EXTERA_ID = "gid";
    public static final String INTENT_EXTERA_STATUS = "status";
    public static final String INTENT_EXTERA_STATUS_ERROR_MSG = "errormsg";

    /** 文件名匹配正则 **/
    private static final Pattern filenamePattern = Pattern.compile(".*file(?:name)?=(.*)");
    /** 上下文 **/
    private Context context;
    /** app单例模式 **/
    private static DownloadManager instance;// 单例模式
    /**
     * Obtained lazily on the first getAllData(true) call and kept afterwards.
     */
    private DownloadFileSchedule mFileSchedule;
    /** 下载服务对象 **/
    private DownloadService dlService;

    /**
     * getInstance 单例模式
     */
    public static DownloadManager getInstance(Context context) {
        // Lazy creation with no lock; the first caller's context only supplies the application
        // context, and later callers' contexts are ignored.
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    /**
     * 私有构造函数，防止外部类调用出现多个实例
     */
    private DownloadManager(Context context) {
        // Keeps the application context, so the long-lived instance does not hold on to an
        // activity passed in by a caller.
        this.context = context.getApplicationContext();
        LogUtil.d("DownloadManager()");
        // Starts the first bind at construction; the boolean result is discarded, and later calls
        // retry while dlService is still null.
        isServiceConnection();// 启动service，和erro检查
    }

    /**
     * stopService 退出后，停止service
     */
    public void stopService() {
        LogUtil.i("will stopService");
        if (dlService != null) {
            // Pauses every task before unbinding, because after this point the manager drops its
            // reference to the service.
            dlService.pauseAll(false);
        }
        if (context != null) {
            // A second stop finds the connection already unbound.
            try {
                context.unbindService(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // Clearing the reference makes the next isServiceConnection call bind anew.
            dlService = null;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes all notifications this app has posted, not only download ones.
        notificationManager.cancelAll();
    }

    public int getWaitSize() {
        if (isServiceConnection()) {
            // Both counts fall back to 0 when no binding is available after the wait.
            return dlService.getWaitSize();
        }
        return 0;
    }

    public int getTaskNum() {
        if (isServiceConnection()) {
            return dlService.getAllData().size();
        }
        return 0;
    }

    /**
     * Android delivers onServiceConnected on the main thread, so only another thread gains by
     * waiting for it; on the main thread a sleep would hold the callback back, so there is none.
     */
    private static void waitForBinding(long millis) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            SystemClock.sleep(millis);
        }
    }

    /**
     * onServiceConnected service绑定时调用
     */
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Only the download service's own binder is accepted; any other IBinder leaves dlService
        // unchanged.
        if (service instanceof DownloadService.DLServiceBinder) {
            DownloadService.DLServiceBinder binder = (DownloadService.DLServiceBinder) service;
            dlService = binder.getService();
            LogUtil.d("onServiceConnected");
        }
    }

    /**
     * onServiceDisconnected service中断绑定时调用
     */
    public void onServiceDisconnected(ComponentName name) {
        // Only logs; dlService keeps the reference set in onServiceConnected.
        LogUtil.d("onServiceDisConnected");
    }

    /**
     * isServiceConnection service每次调用都需要检查绑定，及失败后重绑 做一次隐式开启不需要startService，bindservice起来后，
     * unbindservice会销毁
     * */
    public boolean isServiceConnection() {
        // Binding is asynchronous, and dlService is set only later in onServiceConnected. The
        // 200 ms wait gives that callback time to run (see waitForBinding). If it has not run
        // yet, this returns false and the next call tries to bind again.
        if (dlService == null) {
            // The action selects the download service, and the package set below limits resolution
            // to this app.
            Intent in = new Intent("com.dalrivik.gamecenter.service.downloadService");
            // A service intent must name its package (Android 5 and later refuse an implicit one).
            in.setPackage(context.getPackageName());
            // BIND_AUTO_CREATE creates the service on demand when it is not already running.
            context.bindService(in, this, Context.BIND_AUTO_CREATE);
            waitForBinding(200);
        }
        if (dlService == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * stopThread
     */
    public void stopThread() {
        // Calls dlService with no binding check, so it needs a prior successful binding;
        // shutdownNow stops the service's executor and interrupts its running tasks.
        dlService.exec.shutdownNow();
    }

    /**
     * getDownloadData 获取单个对象当前下载状态,为UI提供状态更新接口
     */
    public boolean getDownloadData(GameItem item) {
        // Returns true whenever the id is positive, even when no binding exists and the item is
        // only reset; it returns false only for a non-positive id.
        boolean retVal = false;
        long id = item.getId();
        if (item == null || id <= 0) {
            LogUtil.e("should not be there !!item==null || id<0 return");
            return retVal;
        }
        LogUtil.d("test", "get::::" + item.getGameName() + " precent:" + item.getFileDownPrecent());
        retVal = true;
        GameItem data = null;
        if (isServiceConnection()) {
            data = dlService.getData(id);
        }
        // Copies six progress and status fields from the service's record onto the caller's item,
        // so UI code holding that item sees current values.
        if (data != null) {
            item.setFileDownloadSize(data.getFileDownloadSize());
            item.setSavePath(data.getSavePath());
            item.setFileSize(data.getFileSize());
            item.setFileDownPrecent(data.getFileDownPrecent());
            item.setAppStatus(data.getAppStatus());
            item.setGameVersionCode(data.getGameVersionCode());
            LogUtil.i("set status with data from dlService:\tname"+data.getGameName()+"\t" + data.getAppStatus()
                    + " precent:" + data.getFileDownPrecent());
        } else {
            LogUtil.i("dlm:getDownloadData", "this file not in db:" + item.getGameName());
            // 如果没在download中找到该对象，直接查询安装状态
            if (dlService != null) {
                // Bound but not tracked by the service: the service fills in the install status
                // itself.
                dlService.queryStatus(item);
            } else {
                // No binding at all: the item is reported as not downloaded, with zero sizes and
                // percentage.
                item.setAppStatus(DownloadManager.UNDOWNLOAD);
                item.setFileDownloadSize(0);
                item.setFileSize(0);
                item.setFileDownPrecent(0);
            }
        }
        LogUtil.i("retVal:" + item.getAppStatus() + "\t  " + item.getGameName());
        return retVal;
    }

    /**
     * add 添加对象
     */
    public boolean add(GameItem item) {
        boolean retVal = false;
        long id = item.getId();
        LogUtil.i("try add " + id + "\t" + item.getGameName() + "\tpress:" + item.getFileDownPrecent());
        LogUtil.dump("DLM:add", item);
        String url = item.getGameDownloadUrl();// download tranformation url
        // The analytics event is recorded before the binding check, so it fires even when the add
        // fails.
        AnalyticsV1.downItemPrepare(context, id, "0");
        if (!isServiceConnection() || item == null)
        {
            LogUtil.e("add item fail[service not connection]:" + id);// service not init successful,return false;
            return retVal;
        } else {
            /* 直接传递过去 仅传值就行 */
            GameItem data = new GameItem();
            // Builds a separate GameItem for the service, so later changes to the caller's item do
            // not reach the queued task.
            data.setId(id);
            data.setGameName(item.getGameName());
            data.setGameImg(item.getGameImg());
            data.setGameDownloadUrl(url);
            data.setPackagename(item.getPackagename());
            data.setGameVersionCode(item.getGameVersionCode());// version update使用
            String savePath = StorageUtil.getPathSaveFile(item.getPackagename());
            data.setSavePath(savePath);
            // New tasks enter as WAIT with a downloaded size of -1, and the caller's own
            // percentage is reset to 0 for display.
            data.setAppStatus(DownloadManager.WAIT);
            data.setFileDownloadSize(-1);
            item.setFileDownPrecent(0);
            // Only a positive id with a non-empty URL is queued; otherwise retVal stays false and
            // nothing starts.
            if (id > 0 && url != null && !url.isEmpty()) {
                retVal = dlService.add(data);
            }
            // 添加成功后，执行下载任务
            if (retVal) {
                // start runs only when the service accepted the task.
                dlService.start(id);
            }
        }
        return retVal;
    }

    /**
     * pauseAll 空实现
     */
    public void pauseAll() {
    }

    /**
     * startAll 空实现
     */
    public void startAll() {
    }

    /**
     * pause 暂停
     */
    public boolean pause(long gid) {
        boolean retVal = false;
        // pause and start both return false for a non-positive id or when no binding is available.
        if (isServiceConnection() && gid > 0) {
            retVal = dlService.pause(gid);
        } else {
            LogUtil.e("should not be there serivce is not run or id err:" + gid);
        }
        return retVal;
    }

    /**
     * start
     */
    public boolean start(long gid) {
        boolean retVal = false;
        if (isServiceConnection() && gid > 0) {
            retVal = dlService.start(gid);
        } else {
            LogUtil.e("should not be there serivce is not run or id err:" + gid);
        }
        return retVal;
    }

    /**
     * enableRunNextTask
     * 
     * @param enable
     *            是否运行下一个任务
     */
    public void enableRunNextTask(boolean enable) {
        if (isServiceConnection()) {
            // Without a binding the setting is dropped without notice.
            dlService.enableRunNextTask(enable);
        }
    }

    /**
     * install 安装
     */
    public void install(GameItem item) {
        if (item == null) {
            LogUtil.e("should not be there item is null");
            return;
        }
        if (isServiceConnection()) {
            LogUtil.i("install :" + item.getGameName()+"\t:"+item.getPackagename()+"\t:"+item.getSavePath());
            // Hands the caller's item itself, not a copy, to the service.
            dlService.install(item);
        } else {
            LogUtil.e("install service is died!!");
        }
    }

    /**
     * open <打开应用>
     */
    public void open(GameItem item) {
        PackageManager pm = context.getPackageManager();
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity; then nothing is opened.
        Intent launchIntent = pm.getLaunchIntentForPackage(item.getPackagename());
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        } else {
            LogUtil.e("can't find intent with packagename:" + item.getPackagename());
        }
    }

    /**
     * delete 删除任务
     */
    public void delete(long id) {
        if (isServiceConnection()) {
            // Without a binding the delete is skipped without notice.
            dlService.delete(id);
        }
    }

    /**
     * May return null before the binding completes or after stopService.
     */
    public DownloadService getDlservice() {
        return dlService;
    }

    /**
     * setDownloadCallbackListener 注册下载监听器
     */
    public void setDownloadCallbackListener(DownloadCallbackListener callback) {
        LogUtil.i("setDownloadCallbackListener :" + callback);
        if (isServiceConnection()) {
            dlService.setDownloadCallbackListener(callback);
        } else {
            // After the 200 ms wait inside isServiceConnection, this waits another 50 ms off the
            // main thread and checks dlService once more without rebinding. On the main thread
            // there is no wait, and the listener is dropped if the service is still unbound.
            waitForBinding(50);
            if (dlService != null) {
                dlService.setDownloadCallbackListener(callback);
            }else{
                LogUtil.e("should not be there :setDownloadCallbackListener:\tdlService is  null!!");
            }
        }
    }

    /**
     * setOnTaskCountChangeListener
     */
    public void setOnTaskCountChangeListener(DownloadTaskCountChangeListener callback) {
        LogUtil.i("setOnTaskCountChangeListener :" + callback);
        if (isServiceConnection()) {
            dlService.setOnTaskCountChangeListener(callback);
        } else {
            // Same extra wait and single recheck as in setDownloadCallbackListener.
            waitForBinding(50);
            if (dlService != null) {
                dlService.setOnTaskCountChangeListener(callback);
            }else{
                LogUtil.e("should not be there :setOnTaskCountChangeListener:\tdlService is  null!!");
            }
        }
    }

    /**
     * getAllData <查询所有对象>
     */
    public ArrayList<GameItem> getAllData(boolean flag) {
        LogUtil.i("getAllData");
        ArrayList<GameItem> data;
        // true reads the stored task list from DownloadFileSchedule and, when bound, refreshes
        // each entry's status through the service; false returns the service's in-memory list, or
        // an empty list when unbound.
        if (flag) {
            if (mFileSchedule == null) {
                mFileSchedule = DownloadFileSchedule.getInstance(context);
            }
            data = mFileSchedule.getAllData(true);
            if (isServiceConnection()) {
                for (Iterator<GameItem> iterator = data.iterator(); iterator.hasNext();) {
                    GameItem gameItem = iterator.next();
                    // Without a binding, the stored records are returned with the status they were
                    // saved with.
                    dlService.queryStatus(gameItem);
                }
            }
        } else {
            if (isServiceConnection()) {
                data = dlService.getAllData();
            } else {
                LogUtil.e("DownloadService not connection return null list");
                data = new ArrayList<GameItem>();
            }
        }
        return data;
    }

    public ArrayList<Long> getUnFinishDataId() {
        if (isServiceConnection()) {
            // Ids come straight from the service's full id list; the list is empty when unbound.
            return dlService.getAllDataId();
        }
        return new ArrayList<Long>();
    }

    /**
     * getPrecent 根据获取百分比
     * 
     * @param downSize
     *            下载的大小
     * @param fileSize
     *            文件大小
     * @return 格式为：33%
     */
    public static String getPrecent(long downSize, long fileSize) {
        return getPrecentInt(downSize, fileSize) + "%";
    }

    /**
     * getPrecentInt 根据获取百分比
     * 
     * @param downSize
     *            下载的大小
     * @param fileSize
     *            文件大小
     * @return 格式为：33
     */
    public static int getPrecentInt(long downSize, long fileSize) {
        // A non-positive file size yields 0, and an overshoot is capped at 100. Example: 333 of
        // 1000 bytes gives 100*333/1000 = 33, truncated in long arithmetic before the int cast.
        if (fileSize <= 0) {
            return 0;
        } else if (downSize > fileSize) {
            return 100;
        } else {
            return (int) (100 * downSize / fileSize);
        }
    }

    /**
     * showSize 显示下载文件大小
     */
    public static String showSize(long fileSize) {
        String retVal;
        // Example: 500 prints 500B; 1536 is below KB (1048576), so it prints 1536/1024 = 1.50KB.
        if (fileSize < B) {
            retVal = fileSize + "B";
        } else if (fileSize < KB) {
            retVal = DFF.format(fileSize / (float) B) + "KB";
        } else if (fileSize < MB) {
            retVal = DFF.format(fileSize / (float) KB) + "MB";
        } else if (fileSize < GB) {
            retVal = DFF.format(fileSize / (float) MB) + "GB";
        } else {
            // Sizes of 1024^4 bytes and above are shown in TB.
            retVal = DFF.format(fileSize / GB) + "TB";
        }
        return retVal;
    }

    /**
     * getFileName 从content-disposition头或url中获取文件名
     */
    public static String getFileName(HttpURLConnection conn) {
        if (conn != null) {
            String url = conn.getURL().toString();
            for (int i = 0;; i++) {
                // Header fields are walked by index until getHeaderField returns null, which ends
                // the list.
                String header = conn.getHeaderField(i);
                if (header == null)
                    break;
                // The key is matched case-insensitively and the value is lowercased; the greedy
                // pattern returns everything after the last file= or filename=, including any
                // quotes.
                if ("content-disposition".equalsIgnoreCase(conn.getHeaderFieldKey(i))) {
                    Matcher m = filenamePattern.matcher(header.toLowerCase());
                    if (m.find())
                        return m.group(1);
                }

            }
            // With no matching header, the name is taken from the URL instead.
            return getFileName(url);
        } else {
            // Without a connection, a random UUID name ending in .tmp is returned.
            return UUID.randomUUID() + ".tmp";
        }
    }

    public static String getFileName(String url) {
        // 根据名称猜测并命名
        String filename;
        // A file= or filename= part anywhere in the URL wins and is returned lowercased.
        Matcher m = filenamePattern.matcher(url.toLowerCase());
        if (m.find()) {
            filename = m.group(1);
        } else {
            filename = url.substring(url.lastIndexOf(File.separatorChar) + 1);
            if (filename.indexOf('*') > -1 || filename.indexOf('?') > -1) {
                filename = UUID.randomUUID() + ".tmp";
            }
        }
        return filename;
    }

    /**
     * installStatusToDLStatus 安装状态转换为下载状态
     */
    public static int installStatusToDLStatus(int status) {
        // The install states map to download states. Any other code returns -1, which matches none of the
        // status constants.
        int dlStatus = -1;
        switch (status) {
            case Constants.STATUS_INSTALL_NO:
                dlStatus = DownloadManager.UNINSTALL;
                break;
            case Constants.STATUS_INSTALLING:
                dlStatus = DownloadManager.INSTALLING;
                break;
            case Constants.STATUS_INSTALLED:
                dlStatus = DownloadManager.INSTALLED;
                break;
            case Constants.STATUS_INSTALL_WAIT:
                dlStatus = DownloadManager.INSTALL_WAIT;
                break;
            case Constants.STATUS_INSTALL_UNPACKING:
                dlStatus = DownloadManager.INSTALL_UNPACKING;
                break;
            case Constants.STATUS_INSTALL_APK:
                dlStatus = DownloadManager.INSTALL_APK;
                break;
            case Constants.STATUS_INSTALL_PREPARE:
                dlStatus = DownloadManager.INSTALL_PREPARE;
                break;
            case Constants.STATUS_INSTALL_ERROR:
                dlStatus = DownloadManager.INSTALL_ERR;
                break;
            default:
                break;
        }
        return dlStatus;
    }
}
