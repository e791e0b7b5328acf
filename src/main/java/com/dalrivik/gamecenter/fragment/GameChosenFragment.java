/*
 * Shows a pull-to-refresh list of chosen games loaded from the network, with panels for loading,
 * load failure and no network. getOnlineData builds a NetworkRequest, attaches an observer and
 * hands the request to the shared DataCacheService. The observer posts results to mHandler:
 * message 1 replaces mGameItems and calls updateUI, and message 0 swaps the list for the failure
 * panel. The isCreateLoading flag, set before each getOnlineData call, decides whether the
 * full-screen loading panel is shown (first load, retries, refresh) or only the pull indicator
 * (pull refresh). The retry buttons, networkRetry and refresh all re-enter getOnlineData.
 */
package com.dalrivik.gamecenter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.L;
import com.dalrivik.gamecenter.R;
import com.dalrivik.gamecenter.adapter.GameChosenAdapter;
import com.dalrivik.gamecenter.data.Constants;
import com.dalrivik.gamecenter.data.GameItem;
import com.dalrivik.gamecenter.online.DataCacheService;
import com.dalrivik.gamecenter.online.NetworkRequest;
import com.dalrivik.gamecenter.widget.PullToRefreshBase;
import com.dalrivik.gamecenter.widget.DalrivikPullRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class GameChosenFragment extends DalrivikBaseFragment implements
		View.OnClickListener {
	private DataCacheService mCacheService;
	private DalrivikPullRefreshListView mPullListView;
	private ListView mListView;
	private LinearLayout mLoading;
	private Button mRetryButton;
	/**
	 * Index into mSumGameItems for message 3; reset to 0 by every reload path.
	 */
	private int mPage = 0;
	private ArrayList<GameItem> mGameItems = new ArrayList<GameItem>();
	/**
	 * Read only by message 3 and emptied by refresh.
	 */
	private ArrayList<GameItem> mSumGameItems = new ArrayList<GameItem>();
	GameChosenAdapter mListAdapter;
	private ImageView feedback;
	private DisplayImageOptions mImageOptions;
	private View mRootView;

	private LinearLayout mNetWorkFailure;
	private LinearLayout mUnNetWork;
	private Button mUnRetry;
	private Button mUnStrings;

	/*
	 * 更新界面
	 */
	protected void updateUI() {
		// The adapter is built on the first call; later calls hand it the list again because
		// message 1 assigns a new list object to mGameItems.
		if (mListAdapter == null) {
			mListAdapter = new GameChosenAdapter(this.getActivity(), mGameItems,
					mDisplayListener, mImageOptions, mImageLoader);
			mListView.setAdapter(mListAdapter);
		} else {
			mListAdapter.setData(mGameItems);
			mListAdapter.notifyDataSetChanged();
		}
		if (mPullListView != null) {
			// Ends the pull indicator whether the update came from a pull or from a button reload.
			mPullListView.onRefreshComplete();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mCacheService = DataCacheService.getServiceInstance(getActivity());
		L.disableLogging();
		// The same placeholder serves while loading, for an empty URI and on failure; a
		// RoundedBitmapDisplayer radius of 0 leaves corners square.
		mImageOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_max_default)
				.showImageForEmptyUri(R.drawable.img_max_default)
				.showImageOnFail(R.drawable.img_max_default)
				.cacheInMemory()
				.cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(0))
				.build();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.game_chosen, container, false);
		initView(mRootView);
		initFeedbackView(mRootView);
		// The first load shows the full-screen loading panel.
		isCreateLoading = true;
		getOnlineData();
		return mRootView;
	}

	private void initFeedbackView(View view) {
		feedback = (ImageView) view.findViewById(R.id.feedback);
		feedback.setOnClickListener(this);
	}

	private void initView(View view) {
		mPullListView = (DalrivikPullRefreshListView) view
				.findViewById(R.id.chosen_pullListView);
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh(boolean isRefresh) {
						// Both pull directions do the same thing: restart at page 0 with an empty
						// list and reload without the loading panel, so the list stays visible
						// under the pull indicator.
						if (isRefresh) {
							mPage = 0;
							mGameItems.clear();
							isCreateLoading = false;
							getOnlineData();
						} else {
							mPage = 0;
							mGameItems.clear();
							isCreateLoading = false;
							getOnlineData();
						}
					}
				});
		mListView = mPullListView.getRefreshableView();

		// The loading, failure and no-network panels share this one FrameLayout and are toggled by
		// visibility.
		FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.loding);
		mLoading = (LinearLayout) frameLayout
				.findViewById(R.id.loading_LinearLayout);

		mRetryButton = (Button) frameLayout.findViewById(R.id.retry_button);
		mNetWorkFailure = (LinearLayout) frameLayout
				.findViewById(R.id.prompt_failure);

		mUnNetWork = (LinearLayout) frameLayout
				.findViewById(R.id.unnetwork_linear);
		mUnRetry = (Button) frameLayout.findViewById(R.id.but_retry);
		mUnStrings = (Button) frameLayout.findViewById(R.id.unnetwork_string);
		mUnRetry.setOnClickListener(this);
		mUnStrings.setOnClickListener(this);

		mRetryButton.setOnClickListener(this);
	}

	 private Handler mHandler = new Handler() {
		 public void handleMessage(android.os.Message msg) {
			 super.handleMessage(msg);
			 switch (msg.what) {
			 // Load error: hide the loading panel and the list and show the failure panel until a
			 // retry hides it.
			 case 0:
				 mLoading.setVisibility(View.GONE);
				 mPullListView.setVisibility(View.GONE);
				 mNetWorkFailure.setVisibility(View.VISIBLE);
				 break;
			 case 1:
				 // A message 1 without an object changes nothing, so the loading panel stays up.
				 if (msg.obj != null) {
					 mGameItems = (ArrayList<GameItem>) msg.obj;
					 // After detach getActivity is null, so the adapter is not built or updated,
					 // but the loading panel is still hidden.
					 if (getActivity() != null) {
						 updateUI();
					 }
					 mLoading.setVisibility(View.GONE);
				 }
				 break;
			 case 3:
				 // Appends the entry at mPage only when that index exists and holds a non-null
				 // item; for example mPage 2 with two entries appends nothing but still refreshes
				 // the list.
				 if (mPage >= mSumGameItems.size()
						 || mSumGameItems.get(mPage) == null) {
				 } else {
					 mGameItems.add(mSumGameItems.get(mPage));
				 }
				 if (getActivity() != null) {
					 updateUI();
				 }
				 mLoading.setVisibility(View.GONE);
				 break;
			 default:
				 break;
			 }
		 }
	 };

	/**
	 * True shows the full-screen loading panel and resets the panels in getOnlineData; false lets
	 * a pull refresh keep the list on screen.
	 */
	private boolean isCreateLoading = true;

	/*
	 * 在线订阅
	 */

	private void getOnlineData() {
		// Offline: no request is made and the list gives way to the no-network panel.
		if (mNetWorkManager.isNetworkConnected()) {
			final NetworkRequest request = new NetworkRequest(Constants.TYPE_GAME_CHOSEN_TITLE_LIST);
			request.addObserver(new Observer() {

				@Override
				public void update(Observable observable, Object data) {
					// Data becomes message 1 with the request id in arg1. A null result sends
					// message 0 only when the status is STATUS_ERROR; other null results send
					// nothing.
					if (data != null) {
						Message msg = Message.obtain(mHandler, 1, data); 
						msg.arg1 = request.getId();
						mHandler.sendMessage(msg);
					} else if (request.getRequestStatus() == Constants.STATUS_ERROR) {
						Message msg = Message.obtain(mHandler, 0);
						mHandler.sendMessage(msg);
					}
				}
			});
			mCacheService.setRequest(request);
			// Shows the list container and hides both error panels before showing loading.
			if (isCreateLoading) {
				mPullListView.setVisibility(View.VISIBLE);
				mUnNetWork.setVisibility(View.GONE);
				mNetWorkFailure.setVisibility(View.GONE);
				mLoading.setVisibility(View.VISIBLE);
			}
		} else {
			mPullListView.setVisibility(View.GONE);
			mUnNetWork.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * 不是第一次进来 还走这个方法
	 * 
	 * @see com.dalrivik.gamecenter.fragment.DalrivikBaseFragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();

	}

	public void onStop() {
		super.onStop();
	}

	public void onBackPressed() {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.feedback:
			MobclickAgent.onEvent(getActivity(), "fankui");
			// 在Fragment中实现开发者反馈功能
			// 设置新回复按钮在通知栏提醒
			UMFeedbackService.enableNewReplyNotification(getActivity(),
					NotificationType.NotificationBar);
			// 启动开发者反馈
			UMFeedbackService.openUmengFeedbackSDK(getActivity());
			break;

		case R.id.retry_button:
			isCreateLoading = true;
			getOnlineData();
			// Needed when offline: getOnlineData then shows the no-network panel but leaves the
			// failure panel as it was.
			mNetWorkFailure.setVisibility(View.GONE);
			break;

		case R.id.unnetwork_string:
			Intent wifiSettingsIntent = new Intent(
					Settings.ACTION_WIFI_SETTINGS);
			// Opens the system Wi-Fi settings so the user can connect; no reload starts here.
			startActivity(wifiSettingsIntent);
			break;

		case R.id.but_retry:
			isCreateLoading = true;
			getOnlineData();
			break;
		default:
			break;
		}
	}

	@Override
	public void networkRetry() {
		// Reloads only while an error panel is showing, so a loaded list is not fetched again; the
		// null checks cover a call before the views exist.
		if ((mUnNetWork != null && mUnNetWork.getVisibility() == View.VISIBLE)
				|| (mNetWorkFailure != null && mNetWorkFailure
						.getVisibility() == View.VISIBLE)) {
			isCreateLoading = true;
			getOnlineData();
			mNetWorkFailure.setVisibility(View.GONE);
		}
	}

	public void refresh() {
		// Clears both lists and the page index, then reloads with the full loading panel.
		mGameItems.clear();
		mSumGameItems.clear();
		mPage = 0;
		isCreateLoading = true;
		getOnlineData();
	}

}
