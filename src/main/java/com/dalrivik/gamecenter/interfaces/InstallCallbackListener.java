package com.dalrivik.gamecenter.interfaces;

/**
 * 用于安装过程中的使用
 * 
 * 
 */
public interface InstallCallbackListener {
	/**
	 * @param downloadTaskId
	 *            任务id
	 * @param lastStatus
	 *            下载完成 ->安装时状态,或全部删除列表时的删除所有安装所有按钮置灰时回调
	 * @param packageName
	 */
	public void onInstallStatusChange(Long downloadTaskId, int lastStatus,
			String packageName);

	/**
	 * 通过进度值判断回调
	 * 
	 * @param downloadTaskId
	 *            任务id
	 * @param process
	 *            安装进度值
	 * @param lastStatus
	 *            安装完成时的状态
	 * @param packageName
	 */
	public void onInstallStatusChangeByProgress(Long downloadTaskId,
			int process, int lastStatus, String packageName);

}
