/*
 * Holds the mutable state of one install: the GameItem, its View, listener, task and wake lock,
 * flags for the silent, canceling, verifying, running and APK-install phases, progress against
 * max, the last stored progress, length, time and text, and the status and error details. Every
 * member is a plain getter or setter with no checks and no locking, so code that shares an
 * instance across threads must order its own writes. Identity comes from the item alone through
 * equals and hashCode.
 */
package com.dalrivik.gamecenter.install;

import android.os.PowerManager;
import android.view.View;

import com.dalrivik.gamecenter.data.GameItem;

public class InstallBean {

	/**
	 * The item is the bean's whole identity, so two beans for equal items match even when their
	 * progress or flags differ.
	 */
	private GameItem item;
	private View view;
	/**
	 * Starts true, so an install counts as silent until setSilent(false) is called.
	 */
	private boolean silent = true;
	private boolean canceling;
	private boolean installApking;
	private InstallListener listener;
	/**
	 * max and progress are plain counts; nothing here keeps progress within max or max above zero.
	 */
	private long max;
	/**
	 * The previous values keep whatever the caller stored last; no setter here updates them when
	 * progress changes.
	 */
	private long previousLen;
	private long previousProgress;
	private long previousTime;
	private long progress;
	private boolean running;
	private boolean verifing;
	private PowerManager.WakeLock wakeLock;//获取电源锁，保证锁屏后程序的正常运行
	private InstallTask installTask;
	/**
	 * Starts as the enum constant NULL rather than a Java null, so getInstallStatus returns
	 * non-null unless setInstallStatus(null) is called.
	 */
	private InstallStatus installStatus = InstallStatus.NULL;
	private int errorCode;
	private boolean verify;
	private String errorMsg;
	private String previousSizeText = "";
	private String previousPercentText = "";

	public String getErrorMsg() {
		return this.errorMsg;
	}

	public void setErrorMsg(String message) {
		this.errorMsg = message;
	}

	public boolean isVerify() {
		return this.verify;
	}

	public void setVerify(boolean verify) {
		this.verify = verify;
	}

	public String getPreviousPercentText() {
		return this.previousPercentText;
	}

	public void setPreviousPercentText(String previousPercentText) {
		this.previousPercentText = previousPercentText;
	}

	public String getPreviousSizeText() {
		return this.previousSizeText;
	}

	public void setPreviousSizeText(String previousSizeText) {
		this.previousSizeText = previousSizeText;
	}

	public long getPreviousProgress() {
		return this.previousProgress;
	}

	public void setPreviousProgress(long previousProgress) {
		this.previousProgress = previousProgress;
	}

	public long getPreviousLen() {
		return this.previousLen;
	}

	public void setPreviousLen(long previousLen) {
		this.previousLen = previousLen;
	}

	public int getErrorCode() {
		return this.errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public PowerManager.WakeLock getWakeLock() {
		return this.wakeLock;
	}

	public void setWakeLock(PowerManager.WakeLock wakeLock) {
		this.wakeLock = wakeLock;
	}

	public InstallTask getInstallTask() {
		return this.installTask;
	}

	public void setInstallTask(InstallTask installTask) {
		this.installTask = installTask;
	}

	public InstallStatus getInstallStatus() {
		return this.installStatus;
	}

	public void setInstallStatus(InstallStatus status) {
		this.installStatus = status;
	}

	/**
	 * A null item hashes to 0, otherwise the item's hash plus 31 (an item hash of 5 gives 36),
	 * which keeps equal beans at equal hashes.
	 */
	public int hashCode() {
		return this.item == null ? 0 : this.item.hashCode() + 31;
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Comparing getClass means an instance of a subclass never equals an InstallBean, even
		// with the same item.
		if (getClass() != obj.getClass()) {
			return false;
		}
		// Two beans that both have a null item count as equal.
		if (this.item == null) {
			if (((InstallBean) obj).item != null) {
				return false;
			}
		} else if (!this.item.equals(((InstallBean) obj).item)) {
			return false;
		}
		return true;
	}

	public GameItem getItem() {
		return this.item;
	}

	public void setItem(GameItem item) {
		this.item = item;
	}

	public View getView() {
		return this.view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public boolean isSilent() {
		return this.silent;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public boolean isCanceling() {
		return this.canceling;
	}

	public void setCanceling(boolean canceling) {
		this.canceling = canceling;
	}

	public boolean isInstallApking() {
		return this.installApking;
	}

	public void setInstallApking(boolean installApking) {
		this.installApking = installApking;
	}

	public InstallListener getListener() {
		return this.listener;
	}

	public void setListener(InstallListener listener) {
		this.listener = listener;
	}

	public long getMax() {
		return this.max;
	}

	public void setMax(long max) {
		this.max = max;
	}

	public long getPreviousTime() {
		return this.previousTime;
	}

	public void setPreviousTime(long previousTime) {
		this.previousTime = previousTime;
	}

	public long getProgress() {
		return this.progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public boolean isRunning() {
		return this.running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public boolean isVerifing() {
		return this.verifing;
	}

	public void setVerifing(boolean verifing) {
		this.verifing = verifing;
	}

}
