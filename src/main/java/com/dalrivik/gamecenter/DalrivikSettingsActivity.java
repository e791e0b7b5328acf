/*
 * Builds the settings screen, where each toggle row goes through bindCheckBoxRow so that tapping
 * anywhere on the row flips its checkbox. For the plain rows, the checkbox listener writes the new
 * value straight to DalrivikPrefences. The auto-install and install-to-SD rows first run
 * ShellUtils.checkSilentInstall. Back on the UI thread, they either save the choice or show a
 * toast and uncheck the box. The clear-cache row runs DeleteTask, which wraps its background
 * deletion in the shared progress dialog and reports the result in a toast. The version row starts
 * the Umeng update check and turns its status codes into a dialog or toasts.
 */
package com.dalrivik.gamecenter;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalrivik.gamecenter.install.ShellUtils;
import com.dalrivik.gamecenter.install.ShellUtils.CheckListener;
import com.dalrivik.gamecenter.util.FileUtils;
import com.dalrivik.gamecenter.util.DalrivikPrefences;
import com.dalrivik.gamecenter.widget.DalrivikToast;
import com.dalrivik.gamecenter.widget.SimpleProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.common.Log;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

public class DalrivikSettingsActivity extends DalrivikBaseActivity{
	
	/**
	 * Holds the activity itself; the check callbacks use it to call runOnUiThread before they
	 * touch any view.
	 */
	private Activity mContext;
	
	private RelativeLayout g2g3_rl;
	private RelativeLayout app_notify_rl;
	private RelativeLayout download_autoinstall_rl;
	private RelativeLayout installok_auto_delfile_rl;
	private RelativeLayout clear_cache_data_rl;
	private RelativeLayout install_local_rl;
	private RelativeLayout delete_download_task_rl;
	private RelativeLayout check_version_rl;
	private RelativeLayout shortcat_rl;
	
	private CheckBox g2g3_setting_checkbox;
	private CheckBox app_notify__setting_checkbox;
	private CheckBox download_autoinstall__setting_checkbox;
	private CheckBox install_local_settings_checkbox;
	private CheckBox installok_auto_delfile__setting_checkbox;
	private CheckBox delete_download_task_setting_checkbox;
	
	/**
	 * Stays null until showSimpleDialog first runs. After that, the same dialog is reused for
	 * every clear-cache run.
	 */
	private SimpleProgressDialog dialog=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);		
		mContext = this;
		initLayoutView();
	}
	
	protected void initLayoutView() {		
		//游戏推送通知
		g2g3_rl=(RelativeLayout) findViewById(R.id.g2g3_rl);
		g2g3_setting_checkbox=(CheckBox) findViewById(R.id.g2g3_setting_checkbox);
		// The stored value is applied before the listener is attached, so loading the screen does
		// not write the preference back.
		bindCheckBoxRow(g2g3_rl,g2g3_setting_checkbox,
				DalrivikPrefences.getG23Notify(mContext),new  OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				DalrivikPrefences.setG23Notify(mContext, isChecked);
			}
		});
		//应用更新通知
		app_notify_rl=(RelativeLayout) findViewById(R.id.app_notify_rl);
		app_notify__setting_checkbox=(CheckBox) findViewById(R.id.app_notify__setting_checkbox);
		bindCheckBoxRow(app_notify_rl,app_notify__setting_checkbox,
				DalrivikPrefences.getAppUpdateNotify(mContext),new  OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				DalrivikPrefences.setAppUpdateNotify(mContext, isChecked);
			}
		});
		
		//下载后自动安装
		download_autoinstall_rl=(RelativeLayout) findViewById(R.id.download_autoinstall_rl);
		download_autoinstall__setting_checkbox=(CheckBox) findViewById(R.id.download_autoinstall__setting_checkbox);
		bindCheckBoxRow(download_autoinstall_rl,download_autoinstall__setting_checkbox,
				DalrivikPrefences.getAutoInstall(mContext),new  OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					final boolean isChecked) {
				// By the time this runs, the box already shows the new state, but the preference
				// changes only in onSuccess. On failure the box is forced back to unchecked, so a
				// failed check never leaves the setting stored as on.
				ShellUtils.checkSilentInstall(new CheckListener(){
					@Override
					public void onError() {
						mContext.runOnUiThread(new  Runnable() {
							public void run() {
								DalrivikToast.make(mContext, "您的手机没有root权限", Toast.LENGTH_SHORT);
								download_autoinstall__setting_checkbox.setChecked(false);
							}
						});
						
					}
					@Override
					public void onSuccess() {						
						mContext.runOnUiThread(new  Runnable() {
							public void run() {	
								DalrivikPrefences.setAutoInstall(mContext, isChecked);
								// The box already holds isChecked here, so this setChecked does
								// not change it and does not fire the listener a second time.
								download_autoinstall__setting_checkbox.setChecked(isChecked);
							}
						});
						
					}
				});				
			}
		});
		//安装完成后自动删除文件
		installok_auto_delfile_rl=(RelativeLayout) findViewById(R.id.installok_auto_delfile_rl);
		installok_auto_delfile__setting_checkbox=(CheckBox) findViewById(R.id.installok_auto_delfile__setting_checkbox);
		bindCheckBoxRow(installok_auto_delfile_rl,installok_auto_delfile__setting_checkbox,
				DalrivikPrefences.getAutoDelete(mContext),new  OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				DalrivikPrefences.setAutoDelete(mContext, isChecked);
			}
		});
		//清除缓存数据
		clear_cache_data_rl=(RelativeLayout) findViewById(R.id.clear_cache_data_rl);
		bindClickRow(clear_cache_data_rl,new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The string resource passed here is what onPreExecute shows in the progress
				// dialog while the folders are deleted.
				DeleteTask deleteTask = new DeleteTask(R.string.dialog_setting_deletecache);
				// doInBackground reads indexes 0, 1 and 2 in that order, so this array must hold
				// at least three paths.
				String[] paths = {
						Environment.getExternalStorageDirectory() + "/Android/data/com.dalrivik.gamecenter/image",
						Environment.getExternalStorageDirectory() + "/Android/data/com.dalrivik.gamecenter/xml",
						Environment.getExternalStorageDirectory() + "/Android/data/com.dalrivik.gamecenter/temp"};
				deleteTask.execute(paths);
			}
		});
		//已安装的游戏移到SD卡
		install_local_rl=(RelativeLayout) findViewById(R.id.install_local_rl);
		install_local_settings_checkbox=(CheckBox) findViewById(R.id.install_local_setting_checkbox);
		bindCheckBoxRow(install_local_rl,install_local_settings_checkbox,
				DalrivikPrefences.getInstallToSdcard(mContext),new  OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					final boolean isChecked) {		
				//需要root权限才能保存该设置
				ShellUtils.checkSilentInstall(new CheckListener(){
					@Override
					public void onError() {
						mContext.runOnUiThread(new  Runnable() {
							public void run() {
								DalrivikToast.make(mContext, "您的手机没有root权限", Toast.LENGTH_SHORT);
								install_local_settings_checkbox.setChecked(false);
							}
						});						
					}
					@Override
					public void onSuccess() {
						mContext.runOnUiThread(new  Runnable() {
							public void run() {
								DalrivikPrefences.setInstallToSdcard(mContext, isChecked);
								install_local_settings_checkbox.setChecked(isChecked);
							}
						});
					}
				});
			}
		});
		//删除下载任务后保留文件
		delete_download_task_rl=(RelativeLayout) findViewById(R.id.delete_download_task_rl);
		delete_download_task_setting_checkbox=(CheckBox) findViewById(R.id.delete_download_task_setting_checkbox);
		bindCheckBoxRow(delete_download_task_rl,delete_download_task_setting_checkbox,
				DalrivikPrefences.getDeleteNotify(mContext),new  OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				DalrivikPrefences.setDeleteNotify(mContext, isChecked);
			}
		});
		//检查版本更新
		check_version_rl=(RelativeLayout) findViewById(R.id.check_version_rl);
		bindClickRow(check_version_rl, new  OnClickListener() {
			@Override
			public void onClick(View v) {
				DalrivikToast.make(mContext, "检查更新版本...", Toast.LENGTH_SHORT);
				Log.LOG=true;
				UmengUpdateAgent.update(mContext);
				UmengUpdateAgent.setUpdateOnlyWifi(false);
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					@Override
			        public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
			            // Status 0 opens the library's update dialog with the returned info, and 1
			            // to 3 each show a toast. Any other value falls through the switch and
			            // shows nothing.
			            switch (updateStatus) {
			            case 0: // has update
			            	android.util.Log.i("--->", "callback result");
			            	UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
			                break;
			            case 1: // has no update
			            	 DalrivikToast.make(mContext, "当前已是最新版本...", Toast.LENGTH_SHORT);
			                break;
			            case 2: // none wifi
			            	 DalrivikToast.make(mContext, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT);
			                break;
			            case 3: // time out
			            	DalrivikToast.make(mContext, "连接超时...", Toast.LENGTH_SHORT);
			                break;
			            }
			        }
			    });
				UmengUpdateAgent.setOnDownloadListener(new UmengDownloadListener() {
			        @Override
			        public void OnDownloadEnd(int result) {
			            // Only a result of 0 produces the failure toast; every other result ends
			            // silently.
			            if(result == 0)
			            	DalrivikToast.make(mContext, "更新失败...", Toast.LENGTH_SHORT);
			        }
			    });		
			}
		});
		//返回
		findViewById(R.id.back_return).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
	}	
	private void bindClickRow(View view,final OnClickListener mOnClickListener) {	
		view.setOnClickListener(mOnClickListener);
	}
	/**
	 * Clicking the row calls setChecked on the box, so the checkbox listener fires exactly as it
	 * would for a direct tap on the box. The initial state is set before the listener is attached
	 * so that it is not treated as a user change. A null listener leaves the box toggling without
	 * saving anything. The same checkbox is returned.
	 */
	private CheckBox bindCheckBoxRow(View view,final CheckBox cb, boolean isChecked,
			final OnCheckedChangeListener mOnCheckedChangeListener) {
		view.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				cb.setChecked(!cb.isChecked());
			}
		});		
		cb.setChecked(isChecked);
		if (mOnCheckedChangeListener != null) {
			cb.setOnCheckedChangeListener(mOnCheckedChangeListener);
		}
		return cb;
	}
	/**
	 * Replaces the text on the one shared dialog and calls show only when it is hidden, so
	 * repeated calls never stack dialogs.
	 */
	private void showSimpleDialog(int resId){
		if (dialog == null) {
			dialog = new SimpleProgressDialog(mContext);
		}
		dialog.setInfo(resId);
        if(!dialog.isShowing()) {
            dialog.show();
        }
	}
	/**
	 * Does nothing if the dialog was never created or is already hidden.
	 */
	private void dismissSimpleDialog(){
		if ((dialog != null) && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	/**
	 * Takes the folder paths as its parameters and returns true only if every step finished
	 * without an exception.
	 */
	private class DeleteTask extends AsyncTask<String, Integer, Boolean> {
		private int messageId;

		public DeleteTask(int messageId) {
			super();
			this.messageId = messageId;
		}

		@Override
		protected Boolean doInBackground(String[] paths) {
			try {
				File dir = new File(paths[0]);
				if (dir != null && dir.exists()) {
					FileUtils.deleteFile(dir);
					FileUtils.deleteFile(new File(mContext
							.getApplication().getCacheDir().getPath()));
				}
				// mkdirs runs whether or not the folder existed, so the folder is present after
				// this step either way.
				dir.mkdirs();
				dir = new File(paths[1]);
				if (dir != null && dir.exists()) {
					FileUtils.deleteFile(dir);
					FileUtils.deleteFile(new File(mContext
							.getApplication().getCacheDir().getPath()));
				}
				dir.mkdirs();
				dir = new File(paths[2]);
				if (dir != null && dir.exists()) {
					FileUtils.deleteFile(dir);
					FileUtils.deleteFile(new File(mContext
							.getApplication().getCacheDir().getPath()));
				}
				dir.mkdirs();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissSimpleDialog();
			if (result) {
				DalrivikToast.make(mContext, getString(R.string.setting_clear_success), Toast.LENGTH_SHORT); 
			}else {
				DalrivikToast.make(mContext, getString(R.string.setting_clear_fail), Toast.LENGTH_SHORT); 
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			showSimpleDialog(messageId);
			super.onPreExecute();
		}
	}
	@Override
	public void refresh() {
	}
	@Override
	public void back() {
	}
	/**
	 * Consumes only the down event of the menu key, so that key never reaches the base class.
	 * Key-up events and all other keys pass through unchanged.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_MENU:
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}   
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics calls in onResume and onPause are paired, one for each lifecycle callback.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
