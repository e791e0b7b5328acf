/*
 * Runs GameItem installs one at a time. install posts an InstallCommand to the main Handler on SDK
 * 10 or lower and to a six-thread pool otherwise; it queues the item in waitTasks, and startNext
 * moves an item into runningTasks while fewer than LIMIT run, then launches an InstallThread that
 * builds and executes an InstallTask with ManagerListener. ManagerListener turns task events into
 * InstallCallbackListener status changes, and its success, error and cancel handlers schedule
 * StartNextCommand so the finished item leaves runningTasks and the next one starts. The queues
 * and mTaskMap are shared across Handler and pool threads; only startNext and InstallCommand hold
 * lock.
 */
package com.dalrivik.gamecenter.install;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import com.dalrivik.gamecenter.data.Constants;
import com.dalrivik.gamecenter.data.GameItem;
import com.dalrivik.gamecenter.data.Mainifest;
import com.dalrivik.gamecenter.interfaces.InstallCallbackListener;
import com.dalrivik.gamecenter.util.CommonUtil;
import com.dalrivik.gamecenter.util.DeviceInfo;
import com.dalrivik.gamecenter.util.DownloadManager;
import com.dalrivik.gamecenter.util.LogUtil;
import com.dalrivik.gamecenter.util.DalrivikPrefences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InstallManagerImpl implements InstallManager {
	private static final String TAG = InstallManagerImpl.class.getSimpleName();
	/**
	 * Created on the first getInstance call; later calls ignore their context and return this
	 * instance.
	 */
	private static InstallManagerImpl INSTANCE = null;
	/**
	 * startNext only adds while the size is below this, so runningTasks holds at most one item and
	 * index 0 is the running one.
	 */
	private static final int LIMIT = 1;
	private Context context;
	private List<InstallListener<GameItem>> listeners;
	private LinkedList<GameItem> runningTasks = null;
	private Queue<GameItem> waitTasks = null;
	/**
	 * Bound to the thread that first calls getInstance, which must have a Looper or the Handler
	 * constructor throws.
	 */
	private Handler handler = null;
	private ExecutorService executor;
	private Object lock;
	/**
	 * The one ManagerListener handed to every InstallTask, so its percent counters are shared by
	 * all installs.
	 */
	private InstallListener<GameItem> installListener;
	private PowerManager powerManager;

	private InstallManagerImpl(Context context) {
		this.context = context;
		this.waitTasks = new LinkedList<GameItem>();
		this.runningTasks = new LinkedList<GameItem>();
		this.handler = new Handler();
		this.executor = Executors.newFixedThreadPool(6);
		this.lock = new Object();
		this.listeners = new LinkedList<InstallListener<GameItem>>();
		this.installListener = new ManagerListener();

		this.powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
	}

	/**
	 * May stay null; every use checks it first, so no status is reported until it is set.
	 */
	private InstallCallbackListener installCallBack;

	public void setInstallCallbackListenter(
			InstallCallbackListener installCallBack) {
		this.installCallBack = installCallBack;
	}

	public static InstallManagerImpl getInstance(Context context) {
		LogUtil.d(TAG, " ===== > getInstance : ");
		if (INSTANCE == null) {
			INSTANCE = new InstallManagerImpl(context);
		}

		return INSTANCE;
	}

	private void runMainThreadCommand(Runnable command) {
		this.handler.post(command);
	}

	private void runSubThreadCommand(Runnable command) {
		this.executor.execute(command);
	}

	public int getRunningCount() {
		return this.runningTasks.size();
	}

	/**
	 * Every branch schedules the same InstallCommand; the signature lookup only runs when the item
	 * is already installed at its version and its save path ends in .apk. If getPackageInfo throws
	 * NameNotFoundException the trace is printed and nothing is scheduled.
	 */
	public void install(GameItem bean) {
		try
		{
			String savePath = bean.getSavePath();
			if (getGameItemInstallState(bean) == Constants.STATUS_INSTALLED) {
				if (savePath != null && savePath.endsWith(".apk")) {
					PackageInfo packageInfo = this.context
							.getPackageManager().getPackageInfo(
									bean.getPackagename(), PackageManager.GET_SIGNATURES);
					Signature[] signatureInstalled = packageInfo.signatures;
					PackageInfo packageApkInfo = this.context
							.getPackageManager().getPackageArchiveInfo(savePath,
									PackageManager.GET_SIGNATURES);
					Signature[] signatureApk = packageApkInfo.signatures;
					boolean signaturesSame = CommonUtil.isSignaturesSame(
							signatureInstalled, signatureApk);
					if (signaturesSame) {
						// On SDK 10 or lower the command runs on the Handler's thread instead of
						// the pool.
						if (DeviceInfo.SDK <= 10)
							runMainThreadCommand(new InstallCommand(bean));
						else
							runSubThreadCommand(new InstallCommand(bean));
					}
					else if (DeviceInfo.SDK <= 10)
						runMainThreadCommand(new InstallCommand(bean));
					else
						runSubThreadCommand(new InstallCommand(bean));
				} else {
					if (DeviceInfo.SDK <= 10)
						runMainThreadCommand(new InstallCommand(bean));
					else
						runSubThreadCommand(new InstallCommand(bean));
				}
			} else {
				if (DeviceInfo.SDK <= 10)
					runMainThreadCommand(new InstallCommand(bean));
				else
					runSubThreadCommand(new InstallCommand(bean));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks the installed version first, then queue membership, and writes the running state into
	 * the passed item. A queued item that is not running returns STATUS_INSTALL_WAIT; one in
	 * neither queue returns STATUS_INSTALL_NO.
	 */
	public int getGameItemInstallState(GameItem gameItem) {
		if (CommonUtil.isInstalled(context, gameItem.getPackagename(),
				gameItem.getGameVersionCode()))
			return Constants.STATUS_INSTALLED;
		boolean exists = runningTasks.contains(gameItem);
		boolean wait = waitTasks.contains(gameItem);
		if (exists || wait) {
			if (exists) {
				// Reads the head of runningTasks, the single running item, and also copies its
				// percent when it is unpacking.
				if (runningTasks.get(0).getIsInstallState() == Constants.STATUS_INSTALL_UNPACKING) {

					gameItem.setIsInstallState(Constants.STATUS_INSTALL_UNPACKING);
					gameItem.setInstallPrecent(runningTasks.get(0)
							.getInstallPrecent());
					LogUtil.e(
							"-=-=-=-=-=-=-=-=-=-=-=-=222222222222-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=>>> exists = ");
					return Constants.STATUS_INSTALL_UNPACKING;
				}
				gameItem.setIsInstallState(runningTasks.get(0)
						.getIsInstallState());
				return runningTasks.get(0).getIsInstallState();
			}
			return Constants.STATUS_INSTALL_WAIT;
		}

		return Constants.STATUS_INSTALL_NO;
	}

	public boolean isRunning(GameItem bean)
	{
		return this.runningTasks.contains(bean);
	}

	/**
	 * Answers from the status stored on the item itself, not from membership in waitTasks.
	 */
	public boolean isWait(GameItem bean)
	{
		return bean.getpInstallStatus() == InstallStatus.WAIT;
	}

	public void notifyData()
	{
		this.installListener.notifyData();
	}

	/**
	 * contains uses equals, so registering the same listener twice keeps one entry.
	 */
	public void registerListener(InstallListener<GameItem> listener)
	{
		if (!this.listeners.contains(listener))
			this.listeners.add(listener);
	}

	/**
	 * Always runs on the pool, whatever the SDK level.
	 */
	public void stop(GameItem bean)
	{
		runSubThreadCommand(new StopCommand(bean));
	}

	public void unregisterListener(InstallListener listener)
	{
		this.listeners.remove(listener);
	}

	/**
	 * Lets stop and cancel reach a running InstallTask by its item; InstallThread fills it and
	 * StopCommand and cancelTask remove entries.
	 */
	HashMap<GameItem, InstallTask<GameItem>> mTaskMap = new HashMap<GameItem, InstallTask<GameItem>>();

	/**
	 * With runningTasks [A] and waitTasks [B], startNext(A) removes A, finds 0 below LIMIT, polls
	 * B, adds it and launches InstallThread(B). With null it only fills a free slot. The launch is
	 * posted while still holding lock, so the queues stay consistent with what was started.
	 */
	private void startNext(GameItem bean) {
		GameItem next = null;
		synchronized (this.lock)
		{
			if (bean != null) {
				Log.e("==============> ",
						" startNext method call " + bean);

				boolean isContains = this.runningTasks.contains(bean);

				if (isContains) {
					this.runningTasks.remove(bean);
				}

				// A second call for the same task finds the slot taken by the task it started.
				if (this.runningTasks.size() < LIMIT) {
					next = this.waitTasks.poll();
				}
				if (next != null) {
					this.runningTasks.add(next);
				}
			} else {
				Log.e("==============> ",
						" startNext method call " + bean);
				if (this.runningTasks.size() < LIMIT) {
					next = this.waitTasks.poll();
					if (next != null) {
						Log.e("YYYYYYYYYY", "startNext222222"+ "bean="+next);
						this.runningTasks.add(next);
					}
				}
			}

			if (next != null) {
				if (DeviceInfo.SDK <= 10)
					runMainThreadCommand(new InstallThread(next));
				else
					runSubThreadCommand(new InstallThread(next));
			}
		}
	}

	public void cancelTask(GameItem gameItem) {
		if (null != gameItem) {

			waitTasks.remove(gameItem);

			// When the slot is full, the task of the head running item is stopped and dropped from
			// mTaskMap.
			if (runningTasks.size() >= LIMIT) {

				GameItem bean = this.runningTasks.get(0);

				if (mTaskMap.get(bean) != null) {

					mTaskMap.get(bean).stop();
					mTaskMap.remove(bean);

				}
			}

			runningTasks.remove(gameItem);

			// The item has already left runningTasks here, so startNext refills the freed slot.
			runSubThreadCommand(new StartNextCommand(gameItem));
		}
	}

	/**
	 * Builds an InstallTask with verify off and silent taken from the auto-install preference.
	 */
	private class InstallThread implements Runnable {
		private GameItem bean;

		public InstallThread(GameItem bean) {
			this.bean = bean;
			Log.e("InstallManagerImpl .... ",
					" Install thread () " + "============>[" +

							" this.bean = " + this.bean.getId() +
							"]" + "  ::::  " + "[ bean = " + bean.getId() + "]");
		}

		public void run() {
			Log.e("InstallManagerImpl....", " Install thread run method bean = "
					+ bean.getId());

			String packageName = bean.getPackagename();

			String sourcePath = bean.getSavePath();
			boolean verify = false;
			boolean silent = DalrivikPrefences.getAutoInstall(context);
			InstallTask<GameItem> task = new InstallTask<GameItem>(bean, context, packageName, silent,
					verify, sourcePath);

			// Stored before execute so a stop arriving during the install can find the task.
			mTaskMap.put(bean, task);

			task.execute(new InstallListener[] { installListener });
		}
	}

	private class InstallCommand implements Runnable {
		private GameItem bean;

		public InstallCommand(GameItem bean) {
			this.bean = bean;
		}

		/**
		 * Only one job runs at a time; the others wait in the queue. An item already in
		 * runningTasks is ignored.
		 */
		public void run() {// 队列控制，一个作业在执行中，其他作业需要到队列里面等待
			synchronized (lock) {

				if (!runningTasks.contains(bean)) {
					Log.e("====================> add wait task : ",
							" bean titile = " + bean.getTitle());
					waitTasks.offer(bean);
					Log.e("====================> add wait task : ",
							" waitTasks.size =  " + waitTasks.size());

					// startNext takes the same lock again, which works because Java monitors are
					// reentrant.
					startNext(null);

					if (installCallBack != null) {
						installCallBack
								.onInstallStatusChange(bean.getId(), Constants.STATUS_INSTALL_WAIT, null);
					}
				}
			}
		}
	}

	/**
	 * Carries the finished item so startNext can remove it from runningTasks before polling the
	 * next one.
	 */
	private class StartNextCommand implements Runnable {
		private GameItem bean;

		public StartNextCommand(GameItem bean) {
			this.bean = bean;
			Log.e("InstallManagerImpl....",
					"===============>  StartNextCommand ()  bean = "
							+ bean.getId());
		}

		public void run() {
			Log.e("InstallManagerImpl....",
					"===============>  StartNextCommand ()  run method bean = "
							+ bean.getId());
			startNext(this.bean);
		}
	}

	private class StopCommand implements Runnable {
		private GameItem bean;

		public StopCommand(GameItem bean) {
			this.bean = bean;
		}

		/**
		 * Removes the item from both queues without taking lock, then calls onCancel, which
		 * schedules the next install and reports STATUS_INSTALL_NO, and only then stops and
		 * discards the task.
		 */
		public void run() {
			if (runningTasks != null) {
				if (runningTasks.contains(this.bean)) {
					runningTasks.remove(this.bean);
				}
			}

			if (waitTasks != null) {
				if (waitTasks.contains(this.bean)) {
					waitTasks.remove(this.bean);
				}
			}
			installListener.onCancel(this.bean);

			if (mTaskMap.get(this.bean) != null) {
				mTaskMap.get(this.bean).stop();
				mTaskMap.remove(this.bean);
			}
		}
	}

	/**
	 * precent is the latest percent and old the last reported one; every callback except
	 * onProgress resets both to 0 so the next install's progress starts from zero.
	 */
	private class ManagerListener implements InstallListener<GameItem> {
		private int precent;
		private int old;

		private ManagerListener() {
		}

		private void notifyListener(String methodName, Object[] args) {
			Iterator<InstallListener<GameItem>> iterator = listeners.iterator();

			while (iterator.hasNext()) {
				InstallListener<GameItem> listener = iterator.next();
			}
		}

		/**
		 * Always answers true.
		 */
		public boolean continueProcess() {
			precent = 0;
			old = 0;
			return true;
		}

		public void notifyData() {
			precent = 0;
			old = 0;
			notifyListener("notifyData", new Object[0]);
		}

		public void onCancel(GameItem bean) {
			precent = 0;
			old = 0;
			runSubThreadCommand(new StartNextCommand(
					bean));

			if (installCallBack != null) {
				installCallBack
						.onInstallStatusChange(bean.getId(), Constants.STATUS_INSTALL_NO, null);
			}
		}

		/**
		 * The error text sent with STATUS_INSTALL_ERROR comes from InstallTools.getErrorString for
		 * the given code.
		 */
		public void onError(Integer code, Throwable t, GameItem bean) {
			precent = 0;
			old = 0;
			runSubThreadCommand(new StartNextCommand(
					bean));

			if (installCallBack != null) {
				installCallBack
						.onInstallStatusChange(
								bean.getId(),
								Constants.STATUS_INSTALL_ERROR,
								InstallTools.getErrorString(
										context, code));
			}
		}

		@Override
		public void onInstallApk(GameItem bean) {
			precent = 0;
			old = 0;
			if (installCallBack != null) {
				installCallBack.onInstallStatusChange(
						bean.getId(), Constants.STATUS_INSTALL_APK, null);
			}
		}

		@Override
		public void onInstallingApk(GameItem bean) {
			precent = 0;
			old = 0;
			if (installCallBack != null) {
				installCallBack.onInstallStatusChange(
						bean.getId(), Constants.STATUS_INSTALL_PREPARE, null);
			}
		}

		public void onLoadAttributes(GameItem bean,
				Mainifest mainifest, String apkPath) {
			precent = 0;
			old = 0;
			if (installCallBack != null) {
				installCallBack.onInstallStatusChange(
						bean.getId(), Constants.STATUS_INSTALL_PREPARE, null);
			}
		}

		/**
		 * The item's state is only set when a callback is present.
		 */
		public void onPrepare(Boolean silent, GameItem bean) {
			precent = 0;
			old = 0;
			if (installCallBack != null) {
				bean.setIsInstallState(Constants.STATUS_INSTALL_PREPARE);
				installCallBack.onInstallStatusChange(
						bean.getId(), Constants.STATUS_INSTALL_PREPARE, null);
			}
		}

		/**
		 * The item's percent and state are updated on every call, but reports go out in steps:
		 * with old at 0, percents 1, 2, 3 and 4 report only 2 and 4.
		 */
		public void onProgress(Long progress, Long max,
				Long extra1, Long extra2, GameItem bean) {
			if (installCallBack != null) {
				precent = DownloadManager.getPrecentInt(progress, max);
				bean.setInstallPrecent(precent);
				bean.setIsInstallState(Constants.STATUS_INSTALL_UNPACKING);
				// only report every two percent or more
				if (precent >= old + 2) {
					Log.e("InstallManagerImpl....", "===============>  ManagerListener ()  precent = "
							+ precent + " ::::::::  id = " + bean.getId());
					old = precent;
					installCallBack
							.onInstallStatusChangeByProgress(bean.getId(), Constants.STATUS_INSTALL_UNPACKING,
									precent, null);

				}
			}
		}

		/**
		 * The next install is scheduled before the item is marked installed and reported.
		 */
		@Override
		public void onSuccess(GameItem bean, Boolean silent) {
			precent = 0;
			old = 0;
			runSubThreadCommand(new StartNextCommand(
					bean));
			if (installCallBack != null) {// 安装成功
				bean.setIsInstallState(Constants.STATUS_INSTALLED);
				installCallBack.onInstallStatusChange(
						bean.getId(), Constants.STATUS_INSTALLED, null);
			}

		}

		public void verifyComplete(GameItem bean) {
			precent = 0;
			old = 0;
			if (installCallBack != null) {
				installCallBack.onInstallStatusChange(
						bean.getId(), Constants.STATUS_INSTALL_PREPARE, null);
			}
		}
	}
}
