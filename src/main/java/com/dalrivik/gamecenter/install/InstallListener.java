/*
 * Declares the callbacks an install task reports through, generic in the item type T: a continue
 * query, phase events from prepare through verify and APK install, progress carrying two extra
 * values, and the endings success, cancel and error.
 */
package com.dalrivik.gamecenter.install;

import com.dalrivik.gamecenter.data.Mainifest;

public abstract interface InstallListener<T> {
	public abstract boolean continueProcess();

	public abstract void notifyData();

	public abstract void onCancel(T item);

	public abstract void onError(Integer error, Throwable t,
			T item);

	public abstract void onInstallApk(T item);

	public abstract void onInstallingApk(T item);

	public abstract void onLoadAttributes(T item, Mainifest mainifest,
			String apkPath);

	public abstract void onPrepare(Boolean silent, T item);

	public abstract void onProgress(Long progress, Long max,
			Long extra1, Long extra2, T item);

	public abstract void onSuccess(T item, Boolean silent);

	public abstract void verifyComplete(T item);
}
