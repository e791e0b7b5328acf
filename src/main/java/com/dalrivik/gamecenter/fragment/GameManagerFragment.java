/*
 * Builds the game management screen: four shortcut rows that open the update, delete, move and
 * settings screens, a badge with the number of pending updates, and two storage usage bars. The
 * badge count comes from the static DalrivikUpdateListFragment.updateHashMap, which this class
 * reads and, on package removal, edits. mHandler is the single refresh point: every message
 * updates the badge and forwards message 1 to the host activity's homeHandler. getOnlineData and
 * onResume feed that handler, and onResume also rebuilds and refills the storage bars. A receiver
 * for removed packages is registered in onCreate and unregistered in onDestroy; it drops the
 * package from the map and reissues the update notification.
 */
package com.dalrivik.gamecenter.fragment;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrivik.gamecenter.R;
import com.dalrivik.gamecenter.DalrivikDeleteOrMoveListActivity;
import com.dalrivik.gamecenter.DalrivikManageFragmentActivity;
import com.dalrivik.gamecenter.DalrivikSettingsActivity;
import com.dalrivik.gamecenter.DalrivikUpdateListActivity;
import com.dalrivik.gamecenter.data.Constants;
import com.dalrivik.gamecenter.online.DataCacheService;
import com.dalrivik.gamecenter.online.NetworkRequest;
import com.dalrivik.gamecenter.util.CommonUtil;
import com.dalrivik.gamecenter.util.LogUtil;
import com.dalrivik.gamecenter.util.NetWorkManager;
import com.dalrivik.gamecenter.util.NotificationUtils;
import com.dalrivik.gamecenter.util.StorageUtil;
import com.dalrivik.gamecenter.widget.CategoryBar;
import com.umeng.analytics.MobclickAgent;

import java.util.Observable;
import java.util.Observer;

/**
 * 应用管理碎片界面
 */
public class GameManagerFragment extends DalrivikBaseFragment implements
		View.OnClickListener {

	private DataCacheService mCacheService;

	private CategoryBar mInternalCategoryBar;

	private CategoryBar mExternalCategoryBar;
	
	private View mRootView;
	
	/**
	 * Created in onCreate and read by getOnlineData and the package receiver.
	 */
	public NetWorkManager mNetWorkManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCacheService = DataCacheService.getServiceInstance(getActivity());
		mNetWorkManager = new NetWorkManager(getActivity());

		// 接收已删除的广播注册
		IntentFilter filter = new IntentFilter();
		// Package removal broadcasts carry a package: URI, so without the data scheme the filter
		// would not match them.
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		getActivity().registerReceiver(updateBroadcast, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mRootView = inflater.inflate(R.layout.game_manager_v2, container, false);

		appDeleteListener();
		appMoveListener();
		appUpdateListener();
		softSettingListener();

		// Sets the badge once at view creation; onResume refreshes it again through mHandler.
		setUpdateCount();

		return mRootView;
	}

	public void setUpdateCount() {
		TextView updateImageView = (TextView) mRootView
				.findViewById(R.id.menu_local_shortcut_number_update);
		// The count is the size of the shared static map; for example 3 entries shows "3", while 0
		// hides the badge with INVISIBLE so it keeps its layout space.
		int updateCount = DalrivikUpdateListFragment.updateHashMap.size();
		if (updateCount > 0) {
			updateImageView.setVisibility(View.VISIBLE);
			updateImageView.setText(updateCount + "");
		} else {
			updateImageView.setVisibility(View.INVISIBLE);
		}
	}

	
	/*
	 * 在线订阅
	 */
	public void getOnlineData() {

		if (mNetWorkManager.isNetworkConnected()) {
			final NetworkRequest request = new NetworkRequest(Constants.TYPE_GAME_UPDATE);// 网路请求
			// The request carries the device's app list from CommonUtil.getAllApps.
			request.setData(CommonUtil.getAllApps(mRootView.getContext()));
			request.addObserver(new Observer() {
				@Override
				public void update(Observable observable, Object data) {
					// Data and error both end in the same refresh, because the handler ignores
					// what and obj.
					if (data != null) {
						Message msg = Message.obtain(mHandler, 1, data);
						msg.arg1 = request.getId();// requestID
						mHandler.sendMessage(msg);
					} else if (request.getRequestStatus() == Constants.STATUS_ERROR) {
						Message msg = Message.obtain(mHandler, 0);
						mHandler.sendMessage(msg);
					}
				}
			});
			mCacheService.setRequest(request);// 保存记录
		} else {
			// Offline, the badge and host are still refreshed from the current map.
			mHandler.sendEmptyMessage(1);
		}
	}
	

	/**
	 * 更新列表 刷新
	 */
	public Handler mHandler = new Handler() {
		// Every message, whatever its what, recomputes the badge from the map before notifying the
		// host.
		public void handleMessage(android.os.Message msg) {
			setUpdateCount();
			// The host activity must be a DalrivikManageFragmentActivity, or the cast throws. The
			// null checks cover a detached fragment and a host without homeHandler.
			if ((DalrivikManageFragmentActivity) getActivity() != null
					&& ((DalrivikManageFragmentActivity) getActivity()).homeHandler != null) {

				((DalrivikManageFragmentActivity) getActivity()).homeHandler
						.sendEmptyMessage(1);
			}
		};
	};

	@Override
	public void onResume() {
		// The bars are looked up and given their two segments before refreshCategoryInfo fills
		// segments 0 and 1.
		setupCategoryInfo();
		refreshCategoryInfo();
		// 更新
		mHandler.sendEmptyMessage(1);
		
		super.onResume();
	}

	private void appUpdateListener() {
		RelativeLayout update_rl = (RelativeLayout) mRootView
				.findViewById(R.id.update_rl);
		update_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(getActivity(), "update");
				CommonUtil.startActivity(mRootView.getContext(),
						DalrivikUpdateListActivity.class);

			}
		});
	}

	private void appDeleteListener() {
		RelativeLayout delete_rl = (RelativeLayout) mRootView
				.findViewById(R.id.delete_rl);
		delete_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(getActivity(), "delete");
				// The delete and move rows open the same list activity, told apart by the
				// "options" extra: 1 for delete, 2 for move.
				CommonUtil.startActivity(mRootView.getContext(),
						DalrivikDeleteOrMoveListActivity.class,
						"options",
						1);
			}
		});
	}

	private void appMoveListener() {
		RelativeLayout move_rl = (RelativeLayout) mRootView
				.findViewById(R.id.move_rl);
		move_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(getActivity(), "change");
				CommonUtil.startActivity(mRootView.getContext(),
						DalrivikDeleteOrMoveListActivity.class,
						"options",
						2);
			}
		});
	}

	private void softSettingListener() {
		RelativeLayout soft_setting_rl = (RelativeLayout) mRootView
				.findViewById(R.id.soft_setting_rl);
		soft_setting_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(getActivity(), "setting");
				CommonUtil.startActivity(mRootView.getContext(),
						DalrivikSettingsActivity.class);
			}
		});
	}

	/**
	 * 设置文本域的值
	 * 
	 * @param id
	 * @param t
	 */
	private void setTextView(int id, String t) {
		TextView text = (TextView) mRootView.findViewById(id);
		text.setText(t);
	}

	/**
	 * 设置分类栏的参数
	 */
	private void setupCategoryInfo() {
		mInternalCategoryBar = (CategoryBar) mRootView
				.findViewById(R.id.internal_category_bar);
		// Segment 0 holds the used space and the gray segment 1 the available space, matching the
		// indexes in refreshCategoryInfo.
		int[] imgs = { R.drawable.category_bar_music,
				R.drawable.category_bar_gray };
		for (int i = 0; i < imgs.length; i++) {
			mInternalCategoryBar.addCategory(imgs[i]);
		}

		mExternalCategoryBar = (CategoryBar) mRootView
				.findViewById(R.id.external_category_bar);
		int[] imgs_exter = { R.drawable.category_bar_picture,
				R.drawable.category_bar_gray };
		for (int i = 0; i < imgs_exter.length; i++) {
			mExternalCategoryBar.addCategory(imgs_exter[i]);
		}
	}

	/**
	 * 刷新分类栏内容
	 */
	public void refreshCategoryInfo() {
		long total = StorageUtil.dataSumSpace();
		long dataAvail = StorageUtil.dataAvailSpace();

		// A total of -1 means the size could not be read, so the full value is left unset while
		// the segments are still filled.
		if (total != -1) {
			mInternalCategoryBar.setFullValue(total);
		}

		// Used space is total minus available; for example a total of 1000 with 400 available
		// gives segments of 600 and 400.
		mInternalCategoryBar.setCategoryValue(0, total - dataAvail);
		mInternalCategoryBar.setCategoryValue(1, dataAvail);
		LogUtil.e("total = " + total + " ::: dataAvail = " + dataAvail);

		String inter_avail_str = CommonUtil.formatSize(dataAvail);
		String inter_used_str = CommonUtil.formatSize(total - dataAvail);

		// The usage string takes the used size first and the available size second.
		String interinfo = String.format(
				getResources().getString(R.string.local_storage_usage),
				inter_used_str, inter_avail_str);
		setTextView(R.id.internal_usage, interinfo);

		long sdcardTotal = StorageUtil.sdcardSumSpace();
		long sdcardAvail = StorageUtil.sdcardAvailSpace();

		// Without a readable SD card size the whole external section is hidden, though its bar and
		// text are still filled.
		if (sdcardTotal != -1) {
			mExternalCategoryBar.setFullValue(sdcardTotal);
		} else {
			mRootView.findViewById(R.id.menu_local_external_storage)
					.setVisibility(View.GONE);
		}

		mExternalCategoryBar.setCategoryValue(0, sdcardTotal - sdcardAvail);
		mExternalCategoryBar.setCategoryValue(1, sdcardAvail);

		String exter_avai_str = CommonUtil.formatSize(sdcardAvail);
		String exter_used_str = CommonUtil.formatSize(sdcardTotal - sdcardAvail);

		String exterinfo = String.format(
				getResources().getString(R.string.local_storage_usage),
				exter_used_str, exter_avai_str);
		setTextView(R.id.external_usage, exterinfo);

		LogUtil.e("sdcardTotal = " + sdcardTotal + " ::: sdcardAvail = " + sdcardAvail);
	}
	
	
	/* 
	 * 接收及删除的广播
	 */
	private BroadcastReceiver updateBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			
			// The data string has the form "package:<name>"; substring(8) drops the
			// eight-character "package:" prefix, so "package:com.example.game" gives
			// "com.example.game".
			String packageName = intent.getDataString().substring(8);
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
				
				System.out.println("GameManagerFragment ...spackageName = "+packageName);
				// 删除某应用
				DalrivikUpdateListFragment.updateHashMap.remove(packageName);
			
				// Notification 1000 is cancelled in both branches; when updates remain it is
				// re-posted with the new count.
				if (DalrivikUpdateListFragment.updateHashMap.size() <= 0) {
					NotificationManager notifyManager = (NotificationManager) context
							.getSystemService(context.NOTIFICATION_SERVICE); // 游戏更新数目通知
		
					LogUtil.e("GameManagerFragment...shfshfkash ");
					notifyManager.cancel(1000); // 游戏更新数目通知
				} else {
					// 通知刷新
					NotificationManager notifyManager = (NotificationManager) context
							.getSystemService(context.NOTIFICATION_SERVICE); // 游戏更新数目通知

					LogUtil.e("GameManagerFrag2222ment.... shfshfkash ");
					notifyManager.cancel(1000); // 游戏更新数目通知
					// Offline, the notification stays cancelled until it is posted again
					// elsewhere.
					if (mNetWorkManager.isNetworkConnected()) {
						NotificationUtils.notificationUpdate(getActivity(),
								DalrivikUpdateListFragment.updateHashMap.size());
					}
				}
			}
		}
	};
	
	/*
	 * 销毁
	 */
	@Override
	public void onDestroy() {
		// Undoes the registration made in onCreate, and runs before super while getActivity is
		// still usable. The receiver stays while the screens opened from here remove packages.
		getActivity().unregisterReceiver(updateBroadcast);
		super.onDestroy();
	}
	
	public void onStop() {
		super.onStop();
	}

	public void onBackPressed() {
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public void networkRetry() {

	}
}
