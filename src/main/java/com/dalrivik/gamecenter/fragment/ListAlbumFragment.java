/*
 * Shows a paged, pull-to-refresh list of game albums loaded from the network one page at a time.
 * Each request carries the current page and a request id; the observer posts the reply to
 * mHandler, which appends it only if the id still matches, then updateUI creates or refreshes the
 * adapter and ends the pull state. Pull-down and refreshFragment reset to page 0 through
 * clearForReload, and pull-up asks for the next page. mIsCreateLoading decides whether a load
 * swaps the panels for the loading panel.
 */
package com.dalrivik.gamecenter.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.L;
import com.dalrivik.gamecenter.R;
import com.dalrivik.gamecenter.adapter.ListAlbumAdapter;
import com.dalrivik.gamecenter.data.Constants;
import com.dalrivik.gamecenter.data.GameAlbums;
import com.dalrivik.gamecenter.online.DataCacheService;
import com.dalrivik.gamecenter.online.NetworkRequest;
import com.dalrivik.gamecenter.widget.PullToRefreshBase;
import com.dalrivik.gamecenter.widget.DalrivikPullRefreshListView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ListAlbumFragment extends DalrivikBaseFragment implements
		OnClickListener {

	private DalrivikPullRefreshListView mPullListView;

	private ListAlbumAdapter mAdapter;

	/**
	 * Grows by one page for each accepted reply; emptied only by clearForReload.
	 */
	private ArrayList<GameAlbums> gameAlbums = new ArrayList<GameAlbums>();

	private ListView mListView;

	private DisplayImageOptions mImageOptions;

	private LinearLayout mLoading;

	private Button mRetryButton;

	private LinearLayout mNetWorkFailure;

	private DataCacheService mCacheService;

	private LinearLayout mUnNetWork;

	private Button mUnRetry;

	private Button mUnStrings;

	/**
	 * True for the first load, refreshFragment and retries, which show the loading panel; pull
	 * gestures set it false so getOnlineData leaves the panels alone.
	 */
	private boolean mIsCreateLoading = true;

	/**
	 * Page number sent with the next request: 0 after a reload, raised by one for each load-more
	 * pull.
	 */
	private int mPage = 0;
	/** Raised by each reload from page 0, so a reply to a request sent before it is dropped. */
	private int mRequestId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mCacheService = DataCacheService.getServiceInstance(getActivity());
		// Turns off the image loader's own logging.
		L.disableLogging();
		// One placeholder for loading, empty URI and failure; images are cached in memory and on
		// disk and drawn with a corner radius of 0.
		mImageOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_max_default)
				.showImageForEmptyUri(R.drawable.img_max_default)
				.showImageOnFail(R.drawable.img_max_default).cacheInMemory()
				.cacheOnDisc().displayer(new RoundedBitmapDisplayer(0))
				.build();
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				if (msg.obj != null && msg.arg1 == mRequestId) {
					gameAlbums.addAll((ArrayList<GameAlbums>) msg.obj);
					if (getActivity() != null) {
						updateUI();
					}
				}
				mLoading.setVisibility(View.GONE);

				break;
			case 0:
				mLoading.setVisibility(View.GONE);
				mPullListView.setVisibility(View.GONE);
				mNetWorkFailure.setVisibility(View.VISIBLE);

				break;
			default:
				break;
			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_album_fragment, container,
				false);
		initView(view);
		getOnlineData();
		return view;
	}

	/**
	 * Pauses image loading while the list scrolls and/or flings, as the two flags choose.
	 */
	public void applyScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
		mListView.setOnScrollListener(new PauseOnScrollListener(mImageLoader,
				pauseOnScroll, pauseOnFling));
	}

	/**
	 * Starts over from page 0 and shows the full loading panel, unlike a pull-down refresh.
	 */
	public void refreshFragment() {
		clearForReload();
		mIsCreateLoading =true;
		getOnlineData();

	}

	/**
	 * Empties the list back to page 0 and raises the request id, so a reply to a request sent
	 * before is dropped.
	 */
	private void clearForReload() {
		mPage = 0;
		gameAlbums.clear();
		mRequestId++;
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	private void initView(View view) {
		mPullListView = (DalrivikPullRefreshListView) view
				.findViewById(R.id.album_ListView);

		// Pull-down (isRefresh true) starts over from page 0; otherwise the next page is
		// requested, e.g. after two load-more pulls mPage is 2.
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh(boolean isRefresh) {
				if (isRefresh) {
					clearForReload();
				} else {
					mPage++;
				}
				mIsCreateLoading = false;
				getOnlineData();
			}
		});
		mListView = mPullListView.getRefreshableView();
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

	private void getOnlineData() {
		if (mNetWorkManager.isNetworkConnected()) {
			final NetworkRequest request = new NetworkRequest(Constants.TYPE_GMAE_ALBUMS);
			// Both values travel with the request; the observer reads the id back into arg1 so the
			// handler can drop stale replies.
			request.setPage(mPage);
			request.setId(mRequestId);
			request.addObserver(new Observer() {
				@Override
				public void update(Observable observable, Object data) {
					Message msg = null;
					if (data != null) {
						msg = Message.obtain(mHandler, 1, data);
						msg.arg1 = request.getId();
						mHandler.sendMessage(msg);

					} else {
						if (request.getRequestStatus() == Constants.STATUS_ERROR) {
							msg = Message.obtain(mHandler, 0);
							mHandler.sendMessage(msg);
						}
					}

				}
			});
			mCacheService.setRequest(request);
			// Pull-triggered loads keep the current panels; only loads with mIsCreateLoading set
			// swap them for the loading panel.
			if (mIsCreateLoading) {
				mUnNetWork.setVisibility(View.GONE);
				mNetWorkFailure.setVisibility(View.GONE);
				mLoading.setVisibility(View.VISIBLE);
			}
		} else {
			// Offline: hides the list and shows the no-network panel whatever mIsCreateLoading
			// holds.
			mPullListView.setVisibility(View.GONE);
			mUnNetWork.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void networkRetry() {
		// Resends only while the no-network or failure panel is showing, with the loading panel
		// enabled.
		if ((mUnNetWork != null && mUnNetWork.getVisibility() == View.VISIBLE)
				|| (mNetWorkFailure != null && mNetWorkFailure
						.getVisibility() == View.VISIBLE)) {
			mIsCreateLoading = true;
			mNetWorkFailure.setVisibility(View.GONE);
			getOnlineData();
		}
	}

	/**
	 * Shows the list, creates the adapter on the first accepted reply and only notifies it
	 * afterwards, then ends any pull-refresh in progress.
	 */
	protected void updateUI() {
		mPullListView.setVisibility(View.VISIBLE);
		if (mAdapter == null) {
			mAdapter = new ListAlbumAdapter(getActivity(), gameAlbums,
					mImageOptions, mImageLoader);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		if (mPullListView != null) {
			mPullListView.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retry_button:
			// Retries from the failure panel show the loading panel again, since a previous pull
			// may have left the flag false.
			mIsCreateLoading = true;
			getOnlineData();
			mNetWorkFailure.setVisibility(View.GONE);
			break;
		case R.id.unnetwork_string:
			Intent wifiSettingsIntent = new Intent(
					Settings.ACTION_WIFI_SETTINGS);
			startActivity(wifiSettingsIntent);
			break;
		case R.id.but_retry:
			mIsCreateLoading = true;
			getOnlineData();
			break;

		default:
			break;
		}
	}

}
