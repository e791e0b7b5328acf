/*
 * Hosts the main screen: a tab host whose four tabs each run their own activity through a
 * LocalActivityManager, to which this class forwards create, pause, resume and destroy. onCreate
 * builds that manager before handing it to the tab host, adds the tabs, wires the download button,
 * starts the app update check and, for a launch flagged as a push, jumps to the third tab. A
 * handler refreshes the update badge on the fourth tab on every resume. refresh() routes to the
 * visible tab's activity, and exit() needs two back presses close together.
 */
package com.dalrivik.gamecenter;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrivik.gamecenter.data.Constants;
import com.dalrivik.gamecenter.fragment.DalrivikUpdateListFragment;
import com.dalrivik.gamecenter.online.DataCacheService;
import com.dalrivik.gamecenter.online.NetworkRequest;
import com.dalrivik.gamecenter.util.DownloadManager;
import com.dalrivik.gamecenter.util.NetWorkManager;
import com.dalrivik.gamecenter.util.NotificationUtils;
import com.dalrivik.gamecenter.util.TabsUtil;
import com.dalrivik.gamecenter.widget.DalrivikToast;
import com.umeng.analytics.MobclickAgent;
import com.umeng.common.Log;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 分页管理主类
 */
public class DalrivikHomeActivity extends DalrivikBaseActivity {
	// 首页
	private static final int HOME = 1;
	// 搜索
	private static final int SEARCH = 2;
	// 精选
	private static final int CHOSEN = 3;
	// 游戏管理
	private static final int MANAGE = 4;
	/**
	 * Runs the tab activities; it is created with single mode off, so every tab's activity can
	 * stay alive instead of only one.
	 */
	LocalActivityManager lam;
	private Resources mResources;
	/** 数据缓存层 */
	private DataCacheService mCacheService;
	private DownloadManager mDownloadManager;
	public NetWorkManager mNetWorkManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCacheService = DataCacheService.getServiceInstance(this);
		mNetWorkManager = new NetWorkManager(this);
		mDownloadManager = DownloadManager.getInstance(this);
		setmType(HOME);
		mHost.setVisibility(View.VISIBLE);
		lam = new LocalActivityManager(this, false);
		// Must run before mHost.setup(lam); the saved state is passed on so the embedded
		// activities can restore themselves.
		lam.dispatchCreate(savedInstanceState);
		mResources = getResources();
		// The tab host needs the manager to launch the intent that setTabInit gives each tab.
		mHost.setup(lam);
		setTabInit();
		mDownloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(DalrivikHomeActivity.this, "download");
				startDownActivity();
			}
		});
		updateClient();
		// A launch carrying push_tag=true opens index 2, the Chosen tab, because the tabs are
		// added in the order Home, Search, Chosen, Manage.
		boolean isFromPush = getIntent().getBooleanExtra("push_tag", false);
		if (isFromPush) {
			mHost.setCurrentTab(2);
		}
	}

	public void updateClient() {
		// 如果要使SDK运行时产生log信息在Logcat中打印出来，可以通过如下代码进行设置。
		Log.LOG = true;
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		// With the automatic popup off, the listener below decides what happens: status 0 shows
		// the update dialog itself, status 3 shows a timeout toast, and any other status does
		// nothing.
		UmengUpdateAgent.setUpdateAutoPopup(false); // 不自动弹出提示框
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					android.util.Log.i("--->", "callback result");
					UmengUpdateAgent.showUpdateDialog(DalrivikHomeActivity.this,
							updateInfo);
					break;
				case 3: // time out
					DalrivikToast.make(mContext, "连接超时...", Toast.LENGTH_SHORT);
					break;
				default:
					break;
				}
			}
		});
		UmengUpdateAgent.setOnDownloadListener(new UmengDownloadListener() {
			@Override
			public void OnDownloadEnd(int result) {
				// A download result of 0 is treated as a failed update and only produces a toast.
				if (result == 0) {
					DalrivikToast.make(mContext, "更新失败...", Toast.LENGTH_SHORT);
				}
			}
		});
	}

	private void startDownActivity() {
		Intent intent = new Intent(this, DalrivikDownloadActivity.class);
		startActivityForResult(intent, 0);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 初始化tab */
	public void setTabInit() {
		Intent tab_HomeIntent = new Intent(this,
				DalrivikHomeFragmentActivity.class);
		Intent tab_ChosenIntent = new Intent(this,
				DalrivikChosenFragmentActivity.class);

		// 搜索
		Intent tab_SearchIntent = new Intent(this,
				DalrivikSearchFragmentActivity.class);
		// 游戏管理
		Intent tab_ManageIntent = new Intent(this,
				DalrivikManageFragmentActivity.class);

		// The order of these four calls sets tab indices 0 to 3, which refresh(), mHandler and the
		// push jump depend on; each tab gets its int constant as its id.
		TabsUtil.addMainTab(mHost, mResources.getString(R.string.home),
				R.drawable.tab_main_home_img_selector, HOME, tab_HomeIntent);
		TabsUtil.addMainTab(mHost, mResources.getString(R.string.Search),
				R.drawable.tab_main_search_img_selector, SEARCH, tab_SearchIntent);
		TabsUtil.addMainTab(mHost, mResources.getString(R.string.Chosen),
				R.drawable.tab_main_select_img_selector, CHOSEN, tab_ChosenIntent);
		TabsUtil.addMainTab(mHost, mResources.getString(R.string.Manage),
				R.drawable.tab_main_manage_img_selector, MANAGE, tab_ManageIntent);

		TabsUtil.setTabBg(mHost, R.drawable.tab_botton_pressed, this);
		mTitleView.setText(R.string.home_title);
	}

	/**
	 * The message content is ignored: any message recounts pending updates and toggles the badge
	 * view inside tab child 3, the Manage tab.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			TextView mTextView = (TextView) mHost.getTabWidget().getChildAt(3)
					.findViewById(R.id.tab_tishi);
			int updateCount = DalrivikUpdateListFragment.updateHashMap.size();
			// The badge shows whenever updates exist, but the system notification is posted only
			// while online; for example, 2 updates while offline give a badge and no notification.
			if (updateCount > 0) {
				if (mNetWorkManager.isNetworkConnected()) {
					NotificationUtils.notificationUpdate(DalrivikHomeActivity.this, updateCount);
				} 
				mTextView.setVisibility(View.VISIBLE);
			} else {
				mTextView.setVisibility(View.GONE);
			}
		};
	};

	/**
	 * Time of the last first back press; it stays 0 until one happens, so the very first press
	 * always takes the toast branch.
	 */
	private long exitTime = 0;

	@Override
	protected void onPause() {
		super.onPause();
		// Passing isFinishing() tells the embedded activities whether this pause precedes their
		// final teardown.
		lam.dispatchPause(isFinishing());
	}

	@Override
	protected void onDestroy() {
		// Forwards the destroy to the activities running inside the tabs.
		lam.dispatchDestroy(isFinishing());
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recounts updates for the badge each time the screen returns, then resumes the tab
		// activities.
		mHandler.sendEmptyMessage(1);
		lam.dispatchResume();
	}

	/**
	 * The id is the key the tab activity was registered under in lam. The cast assumes a
	 * DalrivikBaseFragmentActivity.
	 */
	public void contentResume(String id) {
		((DalrivikBaseFragmentActivity) lam.getActivity(id)).resume();
	}

	public void refresh() {
		// Switches on tab index; index 1 (Search) has no refresh and falls to default. Each case
		// looks up the activity by its constant as a string, for example MANAGE gives "4", and the
		// Manage tab also receives mHandler.
		switch (mHost.getCurrentTab()) {
		case 0:
			DalrivikHomeFragmentActivity mHomeManager = (DalrivikHomeFragmentActivity) lam
					.getActivity(HOME + "");
			mHomeManager.refresh();
			break;
		case 2:
			DalrivikChosenFragmentActivity mlManager = (DalrivikChosenFragmentActivity) lam
					.getActivity(CHOSEN + "");
			mlManager.refresh();
			break;
		case 3:
			DalrivikManageFragmentActivity mManager = (DalrivikManageFragmentActivity) lam
					.getActivity(MANAGE + "");
			mManager.refresh(mHandler);
			break;

		default:
			break;

		}
	}

	public void back() {
		exit();
	}

	public void exit() {
		// Example: exitTime 0 and a press at 10000 ms gives a gap of 10000, which is over 2000, so
		// a toast is shown and exitTime becomes 10000; a press at 11500 gives a gap of 1500, which
		// exits. A gap of exactly 2000 also exits.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			DalrivikToast.make(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT);
			exitTime = System.currentTimeMillis();
		} else {
			// While downloads are still waiting, a dialog is shown instead of finishing.
			if (mDownloadManager.getWaitSize() > 0) {
				showFinshDialog();
			} else {
				finish();
				// After finish(), a TYPE_EXIT request is handed to the cache service.
				NetworkRequest request = new NetworkRequest(Constants.TYPE_EXIT);
				DataCacheService.getServiceInstance(this).setRequest(request);
			}
		}

	}

	@Override
	public void setmType(int mType) {
		super.setmType(mType);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Same push check as in onCreate, for an existing instance that receives a new intent.
		boolean isFromPush = intent.getBooleanExtra("push_tag", false);
		android.util.Log.e("============>", "==================> isFromPush = " + isFromPush
				+ " ,,,intent" + intent.getBooleanExtra("push_tag", false));
		if (isFromPush) {
			mHost.setCurrentTab(2);
		}
	}

}
