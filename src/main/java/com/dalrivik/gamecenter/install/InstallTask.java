/*
 * Installs a game package in the background and reports each stage to an InstallListener.
 * doInBackground runs installGpk. installGpk either hands a plain .apk straight to installApk, or
 * unpacks a package archive into TEMP_DIR, decrypts and parses its manifest, optionally verifies
 * it, checks free space, copies the data files and then calls install. Installs go through root
 * (silent) or the system installer. The silent flag, which several steps may flip, decides whether
 * onPostExecute reports success itself or packageReceiver reports it later from the package
 * broadcast. stop() sets a flag that is polled between steps and turns the result into 2000.
 */
package com.dalrivik.gamecenter.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.dalrivik.gamecenter.analytics.AnalyticsV1;
import com.dalrivik.gamecenter.data.GameItem;
import com.dalrivik.gamecenter.data.Mainifest;
import com.dalrivik.gamecenter.util.CommonUtil;
import com.dalrivik.gamecenter.util.DeviceManager;
import com.dalrivik.gamecenter.util.FileUtils;
import com.dalrivik.gamecenter.util.ParseUtils;
import com.dalrivik.gamecenter.util.DalrivikPrefences;
import com.dalrivik.gamecenter.util.ZipUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The listener is passed to execute, progress is four longs, and the Integer result is a status
 * code that onPostExecute turns into callbacks: 1000 success or installing, 2000 cancel, 0
 * nothing, anything else an error.
 */
public class InstallTask<T> extends AsyncTask<InstallListener<T>, Long, Integer>{
	
	private final static String TAG = InstallTask.class.getSimpleName();
	private static final String TEMP_DIR = "/sdcard/spk/spktemp/";
	private static final String MAINNIFEST = "/mainifest.dat";
	private static final String APP_FILE = "/application.apk";

	private T bean;
	private String gpkPath;
	private String packagename;
	private boolean silent;
	private boolean verify;
	private Throwable ex;
	
	/**
	 * Atomic because stop() is called from another thread while the worker thread polls
	 * isStoped().
	 */
	private AtomicBoolean stoped;
	private InstallListener<T> installListener;
	private Context context;
	/**
	 * Set on the worker thread once the apk is extracted, and read by packageReceiver so it can
	 * delete that apk after a system-installer install.
	 */
	private String tempApkPath;

	public InstallTask(T bean,Context context,String packagename,boolean silent,boolean verify,String gpkPath) {
		this.context = context;
		this.bean = bean;
		this.gpkPath = gpkPath;
		this.packagename = packagename;
		this.silent = silent;
		this.verify = verify;
		stoped = new AtomicBoolean(false);
	}
	
	private BroadcastReceiver packageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			Log.e("%%%%%%%%%%%%%%%%%%%%%%%", "##############=====> intent.getAction(). = "+intent.getAction());
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) || intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
				// The data string has the form "package:<name>", so substring(8) drops the
				// eight-character prefix; for example "package:com.x.game" becomes "com.x.game".
				String packageName = intent.getDataString().substring(8);
				if (packagename.equalsIgnoreCase(packageName)) {
				    // Acts only for system-installer installs, because silent installs already
				    // report success in onPostExecute.
				    if (!silent) {
				    	installListener.onSuccess(bean,silent);
				    	AnalyticsV1.installItem(context, ((GameItem)bean).getId(),"0");
				    	
				    	if(DalrivikPrefences.getAutoDelete(context)){
				    		File savePath = new File(((GameItem)bean).getSavePath());
				    		if(savePath.exists()){
				    			savePath.delete();
				    		}
				    	}
				    	
				    	Log.e("%%%%%%%%%%%%%%%%%%%%%%%", "########222######=====>tempApkPath = "+tempApkPath);
				    	if(tempApkPath != null){
				    		File tempApkFile = new File(tempApkPath);
				    		if(tempApkFile != null && tempApkFile.exists())
				    			FileUtils.deleteFile(tempApkFile);
				    	}
				    	// The receiver stays registered until the target package is added or
				    	// replaced, and only then unregisters itself.
				    	context.unregisterReceiver(packageReceiver);
				    	
					}
				}
			}
		}
	};
	
	private void defaultInstall(File apkFile,Context context) {
		//使用apk的安装器安装应用
		Intent intent = new Intent();
		// Needed because the context may not be an Activity, and starting an activity from a
		// non-activity context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),"application/vnd.android.package-archive");
		context.startActivity(intent);
		// After the installer is launched, cancelTask is called for this item, and the outcome
		// then arrives only through packageReceiver.
		InstallManagerImpl.getInstance(context).cancelTask((GameItem)bean);
	}
	
	@Override
	protected Integer doInBackground(InstallListener<T>... listeners) {
		installListener = listeners[0];
		// Registering before any work starts means a system-installer result cannot be missed; the
		// silent path registers later, and only if the root install fails.
		if(!silent){
			registerPackageReceiver();
		}
			return installGpk(installListener);
		
	}

	/** The system installer's result arrives as a package broadcast, which packageReceiver follows. */
	private void registerPackageReceiver() {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
			filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		    filter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
		    filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
		    filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		    filter.addAction(Intent.ACTION_PACKAGE_RESTARTED);
		    // Package broadcasts carry a package: URI, and a filter without a matching data scheme
		    // would not receive them.
		    filter.addDataScheme("package");
		    context.registerReceiver(packageReceiver, filter);
	}
	
	
	/** A failed root install falls back to the system installer, whose result packageReceiver follows. */
	private void installWithSystemInstaller(File apkFile) {
		// Flipping silent makes packageReceiver handle the result and makes onPostExecute report
		// installing instead of success.
		silent = false;
		registerPackageReceiver();
		defaultInstall(apkFile, context);
	}

	private int install(String packagename, InstallListener<T> listener,
			Context context) {
		// This is the apk that installGpk extracted from the archive into the per-package temp
		// directory.
		File apkFile = new File(TEMP_DIR + packagename + APP_FILE);
		if (silent) {
			if (ShellUtils.installByRoot(context, apkFile.getAbsolutePath()) != 1000){
				installWithSystemInstaller(apkFile);
			}else {
				File temp = new File(TEMP_DIR + packagename);
				if(temp.exists()){
					FileUtils.deleteFileNotApk(temp);
				}
			}
		} else {
			
			// If the target version is already installed, the install counts as done: silent=true
			// sends onPostExecute down the success path, and the extracted files are removed.
			if(CommonUtil.isInstalled(context, this.packagename, ((GameItem)bean).getGameVersionCode())){
				silent = true;
				apkFile.delete();
				File temp = new File(TEMP_DIR + packagename);
				if(temp.exists()){
					FileUtils.deleteFileNotApk(temp);
				}
			}else {
				silent = false;
				defaultInstall(apkFile, context);
			}

		}
		// Always 1000; whether that means installed or still installing depends on the value
		// silent was left with above.
		return 1000;
	}

	private int installApk(File apkFile, InstallListener<T> listener) {
		int result = 1000;
		try{
			if (silent) {
				listener.onInstallApk(bean);
				
				// A root failure falls back to the system installer instead of returning an error,
				// so the result stays 1000.
				if (ShellUtils.installSilent(context,apkFile.getAbsolutePath(), packagename) != 1000) {
					installWithSystemInstaller(apkFile);
					
				} 
			} else {
				defaultInstall(apkFile, context);
				
			}
		}catch(Exception e){
			e.printStackTrace();
			// 1006 maps to the generic other-error message in InstallTools.
			result = 1006;
		}
		
		return result;
	}

	public int installGpk(InstallListener<T> listener) {
		int result = 1000;
		try {
			listener.onPrepare(silent,bean);
			// 如果SD卡不可用，返回错误
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				result= 1007;
			}else{
				Log.e(TAG, "测试log ::::::::::::::::::::::::::: sdcard可用状态.....");
				File dir = new File(TEMP_DIR);
				if (!dir.exists()) { // 创建临时目录
					dir.mkdirs();
				}
				Log.e(TAG, "测试log ::::::::::::::::::::::::::: gpk临时目录已创建...");
				File gpkFile = new File(gpkPath);
				if (!gpkFile.exists()) { // 安装文件不存在
					result= 1001;
				}else{
					Log.i(TAG, "测试log ::::::::::::::::::::::::::: spk安装文件存在...");
					// 以.apk结尾的文件，直接运行安装
					if (gpkPath.endsWith(".apk")) {
						listener.onInstallApk(bean);
						result= installApk(gpkFile, installListener);
					}else{
						// A per-package work directory, emptied first so that files from an
						// earlier run cannot mix with this extraction.
						File appTempFile = new File(TEMP_DIR + packagename);
						if (appTempFile.exists()) {
							// 清空目录
							FileUtils.deleteFile(appTempFile);
						}
						Log.i(TAG, "测试log ::::::::::::::::::::::::::: " + TEMP_DIR + packagename + "，被清空");
						// 获取Mainifest.dat 
						ZipUtils.zipToFile(gpkFile.getAbsolutePath(),appTempFile.getAbsolutePath(), "mainifest.dat", this);
						// Each long step is followed by a stop check, and a set flag ends the run
						// with 2000, which onPostExecute reports as a cancel.
						if(isStoped()){
							result= 2000;
						}else{
							// 获取application.apk
							ZipUtils.zipToFile(gpkFile.getAbsolutePath(),appTempFile.getAbsolutePath(), "application.apk", this);
							if(isStoped()){
								result= 2000;
							}else{
								// The manifest file goes through Base.decode, then the nibble-pair
								// decrypt, and is then parsed as UTF-8 JSON.
								byte[] datas = SecurityDataUtils.decrypt(Base.decode(FileUtils.readFile(TEMP_DIR + packagename+MAINNIFEST)));
								Mainifest mainifest = ParseUtils.jsonTransMainifest(new String(datas, "utf-8"));
								String apkPath = appTempFile.getAbsolutePath()+APP_FILE;
								listener.onLoadAttributes(bean,mainifest, apkPath);

								tempApkPath = apkPath;
								// 是否可以继续安装
								if(!listener.continueProcess()){
									// 0 makes onPostExecute emit no callback at all.
									result= 0;
								}else{
			
									// 校验gpk文件
									if(verify){
										result= ParseUtils.checkGpk(context, mainifest,gpkFile);
										if(result != 1000){
											// The verification code is returned directly; codes
											// such as 1002 and 1003 map to the CRC error messages.
											return result;
										}
									}
									if(isStoped()){
										result= 2000;
									}else{
										listener.verifyComplete(bean);
										if(isStoped()){
											result= 2000;
										}else{
												
												// 检查SDCARD空间是否充足
												File copyPath = new File(mainifest.getCopyPath().replace("\\", "/"));
												if (!copyPath.exists()) {// 目录不存在，创建
													copyPath.mkdirs();
												}
												String copyPathStr = copyPath.getAbsolutePath();
												// The absolute path is split at its last slash, for
												// example "/sdcard/data/com.x" gives parent
												// "/sdcard/data" and name "com.x"; the size of that
												// name's archive data decides the space check that
												// yields 1009.
												String copyParentPathStr = copyPathStr.substring(0,copyPathStr.lastIndexOf("/"));
												String copyFileNameStr = copyPathStr.substring(copyPathStr.lastIndexOf("/")+1, copyPathStr.length());
												
												long dataSize = ZipUtils.calcuteDataSize(gpkFile.getAbsolutePath(),copyFileNameStr);
												if(!DeviceManager.hasEnoughSpaceOnSdCard(dataSize)){
													result= 1009;
												}else{
												
													// 拷贝数据文件到指定位置
													ZipUtils.zipToDirectory(gpkFile.getAbsolutePath(),copyParentPathStr, copyFileNameStr, installListener, dataSize,this);
													if(isStoped()){
														result= 2000;
													}else{
														listener.onInstallApk(bean);
														//安装application.apk
														result= install(packagename,listener,context);
													}	
												}
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including decrypting or parsing the manifest, becomes 1006.
			result= 1006;
		}
		
		return result;
	}

	public boolean isStoped(){
		return stoped.get();
	}
	
	/**
	 * Only sets the flag; installGpk notices it at its next isStoped check.
	 */
	public void stop(){
		stoped.set(true);
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		installListener.onCancel(bean);
		
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// 0 means the listener declined to continue, so no callback is sent.
		if(result != 0){
			if(result == 1000){
				// A silent success is reported here, while a non-silent install only reports
				// installing and waits for packageReceiver.
				if(silent){
					 // success
					
					AnalyticsV1.installItem(context, ((GameItem)bean).getId(), "0");
				    	installListener.onSuccess(bean,silent);
				    	if(DalrivikPrefences.getAutoDelete(context)){
				    		File savePath = new File(((GameItem)bean).getSavePath());
				    		if(savePath.exists()){
				    			savePath.delete();
				    		}
				    	}
				}else{
					// installing
					installListener.onInstallingApk(bean);
				}
			}else if(result == 2000){
				// cancel
				installListener.onCancel(bean);
			}else{
				// error
				installListener.onError(result,ex,bean);
	
			}
		}
	}

	/**
	 * Only notifies the listener; it neither stops the work nor cancels the AsyncTask.
	 */
	public void cancel() {
		installListener.onCancel(bean);
	}
	
	/**
	 * A public bridge to the protected publishProgress; the values reach onProgressUpdate on the
	 * UI thread.
	 */
	public void publish(long value0,long value1,long value2,long value3){
		publishProgress(value0,value1,value2,value3);
	}
	
	@Override
	protected void onProgressUpdate(Long... values) {
		installListener.onProgress(values[0], values[1], values[2], values[3],bean);
	}
}
