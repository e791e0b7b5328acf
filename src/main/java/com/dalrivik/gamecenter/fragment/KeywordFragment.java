/*
 * Shows a grid of search keywords fetched by one network request, and starts a search in the host
 * activity when a keyword is tapped. onCreateView sets an empty adapter on the grid, wires the
 * panel buttons and sends the request. The observer posts the result to mHandler, which replaces
 * the keyword list and refreshes the adapter, or shows the failure panel on error. The retry
 * buttons and networkRetry resend the request; when offline, the no-network panel is shown
 * instead.
 */
package com.dalrivik.gamecenter.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrivik.gamecenter.R;
import com.dalrivik.gamecenter.DalrivikSearchFragmentActivity;
import com.dalrivik.gamecenter.data.Constants;
import com.dalrivik.gamecenter.data.Keyword;
import com.dalrivik.gamecenter.online.DataCacheService;
import com.dalrivik.gamecenter.online.NetworkRequest;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class KeywordFragment extends DalrivikBaseFragment implements
		OnClickListener {

	private KeywordAdapter adapter;

	private GridView mGridView;

	/**
	 * Null until the first reply, so the adapter counts 0 items; each reply replaces the whole
	 * list rather than adding to it.
	 */
	private ArrayList<Keyword> keywords;

	private Context mContext;

	private LinearLayout mLoading;

	private Button mRetryButton;

	private LinearLayout mNetWorkFailure;

	private DataCacheService mCacheService;
	private LinearLayout mUnNetWork;
	private Button mUnRetry;
	private Button mUnStrings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCacheService = DataCacheService.getServiceInstance(getActivity());
		// Kept for the adapter, which inflates grid cells from it.
		mContext = getActivity();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					// The adapter reads this field directly, so replacing it and notifying is
					// enough to redraw the grid.
					keywords = (ArrayList<Keyword>) msg.obj;
					if (adapter != null) {
						adapter.notifyDataSetChanged();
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.keyword_frament, container,
				false);
		mGridView = (GridView) view.findViewById(R.id.main_grid);
		// Set before any data arrives; the grid stays empty until the first reply fills keywords.
		adapter = new KeywordAdapter();
		mGridView.setAdapter(adapter);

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
		getOnlineData();
		return view;
	}

	private void getOnlineData() {
		// When connected, sends a keyword request whose observer posts what 1 with the data or
		// what 0 on error status, and shows only the loading panel; when offline, shows the
		// no-network panel and leaves the failure panel as it is.
		if (mNetWorkManager.isNetworkConnected()) {
			final NetworkRequest request = new NetworkRequest(Constants.TYPE_GET_KEYWORD);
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
			mUnNetWork.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void networkRetry() {
		// Resends only when mUnNetWork exists and either the no-network or the failure panel is
		// showing.
		if (mUnNetWork != null && (mUnNetWork.getVisibility() == View.VISIBLE
				|| mNetWorkFailure.getVisibility() == View.VISIBLE)) {
			getOnlineData();
			mNetWorkFailure.setVisibility(View.GONE);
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

	/**
	 * getView reads keywords by position itself rather than through getItem or getItemId.
	 */
	class KeywordAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return keywords != null ? keywords.size() : 0;
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ListItems items;
			// Reuses a recycled cell only if it carries a ListItems tag; otherwise inflates a new
			// one and stores its views in the tag.
			if (convertView != null && convertView.getTag() instanceof ListItems) {
				items = (ListItems) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.keyworditem, null);
				items = new ListItems();
				items.key = (TextView) convertView
						.findViewById(R.id.keyword_text);
				items.imageView = (ImageView) convertView
						.findViewById(R.id.line);
				convertView.setTag(items);
			}
			// the divider line is hidden on the last two items
			if (position + 1 == getCount() || position + 1 == getCount() - 1) {
				// E.g. with 6 items, positions 5 and 4 match (5+1 == 6, 4+1 == 6-1); with a single
				// item, position 0 matches.
				items.imageView.setVisibility(View.GONE);
			} else {
				items.imageView.setVisibility(View.VISIBLE);
			}
			final Keyword keyword = keywords.get(position);
			// Type 1 keywords get the keyword_liang color and every other type keyword_moren.
			if (keyword.type == 1) {
				items.key.setTextColor(getActivity().getResources().getColor(
						R.color.keyword_liang));
			} else {
				items.key.setTextColor(getActivity().getResources().getColor(
						R.color.keyword_moren));
			}
			items.key.setText(keyword.key);
			// Set again on every bind so a reused cell searches for the keyword it shows now, not
			// the one it first held.
			items.key.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// This cast requires the fragment to live inside DalrivikSearchFragmentActivity.
					DalrivikSearchFragmentActivity activity = (DalrivikSearchFragmentActivity) getActivity();
					activity.startSerach(keyword.key);

				}
			});
			return convertView;
		}

		public class ListItems {
			public TextView key;
			public ImageView imageView;
		}

	}

}
