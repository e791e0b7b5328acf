/*
 * Shows the home screen as a three-page pager of HomeAlbumFragment pages with a dot indicator, all
 * filled from one home-data network request. onCreateView builds the views, creates the pages,
 * sets the adapter and starts the request. The request's observer posts a message to mHandler,
 * which stores the HomeDataInfo and pushes it into each page through updateUI, or shows the
 * failure panel on error. The retry buttons and networkRetry call getOnlineData again, which
 * instead shows the no-network panel when offline.
 */
package com.dalrivik.gamecenter.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalrivik.gamecenter.R;
import com.dalrivik.gamecenter.data.Constants;
import com.dalrivik.gamecenter.data.HomeDataInfo;
import com.dalrivik.gamecenter.online.DataCacheService;
import com.dalrivik.gamecenter.online.NetworkRequest;
import com.dalrivik.gamecenter.widget.PageControlView;
import com.dalrivik.gamecenter.widget.SimpleViewPager;

import java.util.Observable;
import java.util.Observer;

public class HomeFragment extends DalrivikBaseFragment implements OnClickListener {

	private HomeDataInfo mChosenDataInfo;
	private LinearLayout mLoading;
	private Button mRetryButton;
	private LinearLayout mNetWorkFailure;
	private DataCacheService mCacheService;
	private LinearLayout mUnNetWork;
	private Button mUnRetry;
	private Button mUnStrings;
	private SimpleViewPager mPager;
	/**
	 * The three pager pages; the adapter hands out these same instances, and updateUI fills them
	 * with the shared home data.
	 */
	private HomeAlbumFragment m1Fragment;
	private HomeAlbumFragment m2Fragment;
	private HomeAlbumFragment m3Fragment;

	private fragmentAdapter adapter;
	private PageControlView mControlView;

	public void onBackPressed() {
		// Empties the set of images the inherited display listener has recorded as shown.
		mDisplayListener.displayedImages.clear();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Fetched before super.onCreate; getOnlineData hands every request to this service, so it
		// must exist before onCreateView runs.
		mCacheService = DataCacheService.getServiceInstance(getActivity());
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					mChosenDataInfo = (HomeDataInfo) msg.obj;
					// The data is stored even while detached, but pages are only updated with an
					// activity attached; the loading panel is hidden either way.
					if (getActivity() != null) {
						updateUI();
					}
				}
				mLoading.setVisibility(View.GONE);

				break;
			case 0:
				mLoading.setVisibility(View.GONE);
				mNetWorkFailure.setVisibility(View.VISIBLE);

				break;
			default:
				break;
			}

		}
	};

	/**
	 * Gives each page its index, 1 to 3, and the same HomeDataInfo, then asks each to redraw; the
	 * pages must already exist, which onCreateView ensures by creating them before it sends the
	 * request.
	 */
	protected void updateUI() {

		m1Fragment.setCurrIndex(1);
		m2Fragment.setCurrIndex(2);
		m3Fragment.setCurrIndex(3);

		m1Fragment.setHomeDataInfo(mChosenDataInfo);
		m2Fragment.setHomeDataInfo(mChosenDataInfo);
		m3Fragment.setHomeDataInfo(mChosenDataInfo);

		m1Fragment.updateUI();
		m2Fragment.updateUI();
		m3Fragment.updateUI();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.home_fragment, container, false);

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

		mControlView = (PageControlView) view
				.findViewById(R.id.bottom_pagecontrclview);
		// Three dots to match the adapter's fixed count of 3; dot 0 is lit at start.
		mControlView.setCount(3);
		mControlView.generatePageControl(0);
		// Must run before setAdapter, since getItem returns these fields and they would still be
		// null.
		createFragment();
		mPager = (SimpleViewPager) view.findViewById(R.id.viewpager);
		mPager.setOnPageChangeListener(onPageChangeListener);
		// With three pages, a limit of 2 keeps every page alive from any position, e.g. on page 0
		// both pages 1 and 2 stay loaded.
		mPager.setOffscreenPageLimit(2);
		adapter = new fragmentAdapter(getActivity().getSupportFragmentManager());
		mPager.setAdapter(adapter);
		getOnlineData();

		return view;
	}

	private void createFragment() {
		m1Fragment = new HomeAlbumFragment();
		m2Fragment = new HomeAlbumFragment();
		m3Fragment = new HomeAlbumFragment();
	}

	class fragmentAdapter extends FragmentStatePagerAdapter {

		public fragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public void setPrimaryItem(ViewGroup container,
				int position, Object object) {
			super.setPrimaryItem(container, position, object);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			switch (position) {
			case 0:
				fragment = m1Fragment;
				break;
			case 1:
				fragment = m2Fragment;
				break;

			default:
				fragment = m3Fragment;
				break;
			}

			return fragment;
		}
	}

	ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {

			super.onPageSelected(position);

			// Moves the lit dot to the page just selected.
			mControlView.generatePageControl(position);

		}

	};

	@Override
	public void networkRetry() {
		if ((mUnNetWork != null && mUnNetWork.getVisibility() == View.VISIBLE)
				|| (mNetWorkFailure != null && mNetWorkFailure
						.getVisibility() == View.VISIBLE)) {
			getOnlineData();
			mNetWorkFailure.setVisibility(View.GONE);
		}
	}

	public void getOnlineData() {
		// When connected, builds a request whose observer posts what 1 with the data, what 0 on
		// error status, or nothing if data is null without an error, hands it to the cache
		// service, then shows only the loading panel; when offline, swaps the failure panel for
		// the no-network panel.
		if (mNetWorkManager.isNetworkConnected()) {
			final NetworkRequest request = new NetworkRequest(Constants.TYPE_HOME_DATA);
			request.addObserver(new Observer() {
				@Override
				public void update(Observable observable, Object data) {
					Message msg = null;
					if (data != null) {

						msg = Message.obtain(mHandler, 1, data);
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
			mUnNetWork.setVisibility(View.GONE);
			mNetWorkFailure.setVisibility(View.GONE);
			mLoading.setVisibility(View.VISIBLE);

		} else {

			mNetWorkFailure.setVisibility(View.GONE);

			mUnNetWork.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retry_button:
			getOnlineData();
			mNetWorkFailure.setVisibility(View.GONE);
			break;
		case R.id.unnetwork_string:
			// Opens the system Wi-Fi settings from the no-network panel.
			Intent wifiSettingsIntent = new Intent(
					Settings.ACTION_WIFI_SETTINGS);
			startActivity(wifiSettingsIntent);
			break;
		case R.id.but_retry:
			getOnlineData();
			break;

		default:
			break;
		}
	}

}
