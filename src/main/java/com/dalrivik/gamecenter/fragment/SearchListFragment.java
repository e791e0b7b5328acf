/*
 * Search screen list that shows either game albums or hot keywords, depending on mType, which must
 * be set with setmType before the view is created. getOnlineData maps mType to a request type and
 * hands the request to the cache service. Its observer posts the result or the failure to
 * mHandler, which stores the data in mAlbumItems or mKeyList, toggles the loading and failure
 * panels, and refreshes the adapter. The adapter picks its row layout and data source from the
 * same mType. Tapping a game opens the ranking activity for it, while tapping a keyword asks the
 * host search activity to run that search.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.L;
import com.dalrivik.gamecenter.R;
import com.dalrivik.gamecenter.DalrivikRankingFragmentActivity;
import com.dalrivik.gamecenter.DalrivikSearchFragmentActivity;
import com.dalrivik.gamecenter.data.Constants;
import com.dalrivik.gamecenter.data.GameAlbumItem;
import com.dalrivik.gamecenter.online.DataCacheService;
import com.dalrivik.gamecenter.online.NetworkRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.common.Log;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class SearchListFragment extends DalrivikBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView mListView;

    /*
     * 0:search_games_fragment
     * 1:search_keyword_fragment
     */
    private int mType = 0;
    /**
     * Game albums for type 0 and keyword strings for type 1. Each stays null until its load
     * succeeds, and the adapter counts null as zero rows.
     */
    private ArrayList<GameAlbumItem> mAlbumItems;
    private ArrayList<String> mKeyList;
    private MyAdapter mAdapter;

    private DataCacheService mCacheService;
    /*
     * 标题
     */
    private View mTitle_View;
	private TextView mTitleText;

    /**
     * Takes effect only if called before onCreateView: initView decides on the title by it, and
     * getOnlineData, the adapter and the handler all read it afterwards.
     */
    public void setmType(int mType) {
        this.mType = mType;
    }

    /**
     * loding page objects
     */
    private LinearLayout mLoading;
    private LinearLayout mNetWorkFailure;
    private Button mRetryButton;

    /*
     * net work failure and network retry button 
     */
    private LinearLayout mUnNetWork;
    private Button mUnRetry, mUnStrings;

    private DisplayImageOptions mImageOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These fields are set before super.onCreate, where the base class creates the network
        // manager. getOnlineData runs later, in onCreateView, so both are ready by then.
        mCacheService = DataCacheService.getServiceInstance(getActivity());
        // Turns off the Universal Image Loader library's own logging.
        L.disableLogging();
        // The placeholder img_default is shown while loading, for an empty URI and on failure.
        // Images are cached in memory and on disc and drawn without rounded corners (radius 0).
        mImageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.img_default)
                .showImageForEmptyUri(R.drawable.img_default)
                .showImageOnFail(R.drawable.img_default)
                .cacheInMemory()
                .cacheOnDisc()
                .displayer(new RoundedBitmapDisplayer(0))
                .build();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_list_fragment, container, false);
        initView(view);
        // A new load is started each time the view is created.
        getOnlineData();
        return view;
    }

    private void initView(View view) {
		mTitle_View = view.findViewById(R.id.search_title);
		// Type 0 hides the title bar. Any other type keeps it and looks up mTitleText, which stays
		// null for type 0.
		if (mType == 0) {
			mTitle_View.setVisibility(View.GONE);
		} else {
			mTitleText = (TextView) view.findViewById(R.id.title_text);
		}

		mListView = (ListView) view.findViewById(R.id.serach_list);
		mListView.setOnItemClickListener(this);

		// A new adapter is made for each view, unlike in MenuFragment, so a recreated view starts
		// empty until the new load returns.
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);

		FrameLayout mLodings = (FrameLayout) view.findViewById(R.id.loding);

		mLoading = (LinearLayout) mLodings.findViewById(R.id.loading_LinearLayout);
		mRetryButton = (Button) mLodings.findViewById(R.id.retry_button);
		mNetWorkFailure = (LinearLayout) mLodings.findViewById(R.id.prompt_failure);

		mUnNetWork = (LinearLayout) mLodings.findViewById(R.id.unnetwork_linear);
		mUnRetry = (Button) mLodings.findViewById(R.id.but_retry);
		mUnStrings = (Button) mLodings.findViewById(R.id.unnetwork_string);

		mUnRetry.setOnClickListener(this);
		mUnStrings.setOnClickListener(this);
		mRetryButton.setOnClickListener(this);
    }

    private void getOnlineData() {
        // When offline, no request is sent and only the no-network panel is shown.
        if (mNetWorkManager.isNetworkConnected()) {
            
            // Any mType other than 0 or 1 sends request type 0.
            int requestType = 0;
            switch (mType) {
                case 0:
                    requestType = 10;
                    break;
                case 1:
                    requestType = 11;
                    break;
            }
            // For example, mType 1 sends request type 11, and mHandler later casts that result to
            // a list of strings.
            NetworkRequest request = new NetworkRequest(requestType);
            // The observer only posts messages: what 1 with non-null data, or what 0 when the data
            // is null and the request reports the error status. Any other null result leaves the
            // loading panel showing.
            request.addObserver(new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    if (data != null) {
                        Message msg = Message.obtain(mHandler, 1, data);
                        mHandler.sendMessage(msg);
                    } else {
                        // status 0 means the request failed
                        if (request.getRequestStatus() == Constants.STATUS_ERROR) {
                            Message msg = Message.obtain(mHandler, 0);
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

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int count = 0;
            // Type 0 counts albums and any other type counts keywords, so the count and getView
            // must agree on mType.
            switch (mType) {
                case 0:
                    count = mAlbumItems == null ? 0 : mAlbumItems.size();
                    break;
                default:
                    count = mKeyList == null ? 0 : mKeyList.size();
                    break;
            }
            return count;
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
        public View getView(int position, View contentView, ViewGroup parent) {
            // Each type has its own holder class, and the instanceof check keeps a row built for
            // the other type from being reused with the wrong holder.
            switch (mType) {
                case 0:
                    GamesItems gamesItems = null;
                    if (contentView != null && contentView.getTag() instanceof GamesItems) {
                        gamesItems = (GamesItems) contentView.getTag();
                    } else {
                        contentView = LayoutInflater.from(getActivity()).inflate(
                                R.layout.search_list_gamesitem, null);
                        gamesItems = new GamesItems();
                        gamesItems.icon = (ImageView) contentView.findViewById(R.id.gamesIcon);
                        gamesItems.games = (TextView) contentView.findViewById(R.id.gameNames);
                        gamesItems.title = (TextView) contentView.findViewById(R.id.gamestitle);
                    }
                    setGamesView(gamesItems, position);
                    break;
                case 1:
                    KeyItems keyItems = null;
                    if (contentView != null && contentView.getTag() instanceof KeyItems) {
                        keyItems = (KeyItems) contentView.getTag();
                    } else {
                        contentView = LayoutInflater.from(getActivity()).inflate(
                                R.layout.search_list_keyword, null);
                        keyItems = new KeyItems();
                        keyItems.icon = (TextView) contentView.findViewById(R.id.key_icon_text);
                        keyItems.textView = (TextView) contentView.findViewById(R.id.key_text);
                        keyItems.imageView = (ImageView) contentView.findViewById(R.id.key_icon);
                    }
                    setKeyWordView(keyItems, position);

                    break;
            }

            return contentView;
        }

        public void setKeyWordView(KeyItems keyItems, int position) {
            keyItems.textView.setText(mKeyList.get(position));
            keyItems.icon.setText((position + 1) + "");
            // The first three rows get rank images. The number text is the position plus one; for
            // example, position 0 shows "1".
            switch (position) {
                case 0:
                    keyItems.imageView.setImageResource(R.drawable.key_first);
                    break;
                case 1:
                    keyItems.imageView.setImageResource(R.drawable.key_second);
                    break;
                case 2:
                    keyItems.imageView.setImageResource(R.drawable.key_thrid);
                    break;
                default:
                    keyItems.imageView.setImageResource(getResources().getColor(R.color.dalrivik_transparent));
                    break;
            }

        }

        public void setGamesView(GamesItems gamesItems, int position) {
            // Fills a game row from the album at this position: synopsis, title, and the image
            // through the shared loader.
            GameAlbumItem albumItem = mAlbumItems.get(position);
            gamesItems.games.setText(albumItem.getSynopsis());
            gamesItems.title.setText(albumItem.getTitle());
            mImageLoader.displayImage(albumItem.getImg(), gamesItems.icon, mImageOptions);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        // The result is cast according to mType, so the request type chosen in
                        // getOnlineData must return albums for 0 and strings for 1.
                        switch (mType) {
                            case 0:
                                // For type 0 the host activity must be a
                                // DalrivikSearchFragmentActivity, because createViewEnd is called on
                                // it.
                                mAlbumItems = (ArrayList<GameAlbumItem>) msg.obj;
                                if (getActivity() != null) {
                                    ((DalrivikSearchFragmentActivity) getActivity()).createViewEnd();
                                }
                                break;
                            case 1:
                                mKeyList = (ArrayList<String>) msg.obj;
                                break;
                        }
                        // Data is stored even when the fragment is detached, but the list is
                        // refreshed only while an activity is attached.
                        if (getActivity() != null) {
                            updateUI();
                        }
                    }
                    // hide the loading view
                    mLoading.setVisibility(View.GONE);
                    break;
                case 0:
                    mLoading.setVisibility(View.GONE);
                    mNetWorkFailure.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    private void updateUI() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Unlike in MenuFragment, the retry buttons here only reload this list and do not ask
            // the host activity to retry.
            case R.id.retry_button:
                getOnlineData();
                mNetWorkFailure.setVisibility(View.GONE);
                break;
            case R.id.unnetwork_string:
                Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(wifiSettingsIntent);
                break;
            case R.id.but_retry:
                getOnlineData();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Type 0 logs an analytics event named by the album's pinyin with no prefix. It then opens
        // DalrivikRankingFragmentActivity with the album's title and id as the "title" and "id"
        // extras.
        switch (mType) {
            case 0:
                Log.LOG = true;
                android.util.Log.e("============> ", "=============>   s_" + mAlbumItems.get(position).getPinyin());
                MobclickAgent.onEvent(getActivity(), mAlbumItems.get(position).getPinyin());
                Intent intent = new Intent(getActivity(), DalrivikRankingFragmentActivity.class);
                intent.putExtra("title", mAlbumItems.get(position).getTitle());
                intent.putExtra("id", mAlbumItems.get(position).getId());
                startActivity(intent);
                break;
            // Type 1 logs the "s_hot" event and passes the tapped keyword to the host, which must
            // be a DalrivikSearchFragmentActivity.
            case 1:
                Log.LOG = true;
                MobclickAgent.onEvent(getActivity(), "s_hot");
                DalrivikSearchFragmentActivity activity = (DalrivikSearchFragmentActivity) getActivity();
                activity.startSerach(mKeyList.get(position));
                break;

        }

    }

    /**
     * Holder for a keyword row: rank image, rank number text and keyword text.
     */
    class KeyItems {
        ImageView imageView;
        TextView icon;
        TextView textView;
    }

    /**
     * Holder for a game row: title, synopsis text and image.
     */
    class GamesItems {
        TextView title;
        TextView games;
        ImageView icon;
    }

    @Override
    public void networkRetry() {
        // Reloads when either the no-network panel or the failure panel is visible. The null
        // checks cover a call made before initView has run.
        if (mUnNetWork != null && mUnNetWork.getVisibility() == View.VISIBLE) {
            getOnlineData();
            mNetWorkFailure.setVisibility(View.GONE);
        } else if (mNetWorkFailure != null && mNetWorkFailure.getVisibility() == View.VISIBLE) {
            getOnlineData();
            mNetWorkFailure.setVisibility(View.GONE);
        }
    }

}
