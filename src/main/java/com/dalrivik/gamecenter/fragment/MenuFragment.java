/*
 * Left-hand menu of the ranking screen: it loads the list of game categories over the network and
 * shows each one as an icon and title, with a check mark on the selected row. getOnlineData starts
 * a request whose observer posts the result to mHandler. The handler stores the list, hides the
 * loading panel or shows the failure panel, and refreshes the adapter. Picking a row moves the
 * check mark, logs an analytics event and asks the host DalrivikRankingFragmentActivity to refresh
 * its other fragments for that category's id. The retry buttons and networkRetry run the same load
 * again.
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
import com.dalrivik.gamecenter.R;
import com.dalrivik.gamecenter.DalrivikRankingFragmentActivity;
import com.dalrivik.gamecenter.data.Constants;
import com.dalrivik.gamecenter.data.GameAlbumItem;
import com.dalrivik.gamecenter.online.DataCacheService;
import com.dalrivik.gamecenter.online.NetworkRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 排行榜页面,左边菜单栏Fragment
 */
public class MenuFragment extends DalrivikBaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Category list delivered by mHandler; it is null until the first successful load, and the
     * adapter reads null as zero rows.
     */
    private ArrayList<GameAlbumItem> mAlbumItems;

    private ListView mListView;
    private DataCacheService mCacheService;
    private MenuAdapter mAdapter;
    /**
     * Position of the selected row. It starts at 0, so the first category shows the check mark
     * before any click. It is also used to build the check view's tag; for example, position 2
     * gives "2view".
     */
    private int checkFlag = 0;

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
        super.onCreate(savedInstanceState);
        // Shared cache service instance; getOnlineData hands each request to it rather than
        // running the request in this class.
        mCacheService = DataCacheService.getServiceInstance(getActivity());
        // Icons are cached in memory and on disc and drawn with corners rounded by 4 pixels.
        mImageOptions = new DisplayImageOptions.Builder()
        .cacheInMemory()
        .cacheOnDisc()
        .displayer(new RoundedBitmapDisplayer(4))
        .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dalrivik_menu_fragment, container, false);

        mListView = (ListView) view.findViewById(R.id.sliding_menu_listView);
        mListView.setOnItemClickListener(this);
        FrameLayout mLodings = (FrameLayout) view.findViewById(R.id.loding);

        mLoading = (LinearLayout) mLodings.findViewById(R.id.loading_LinearLayout);
        mRetryButton = (Button) mLodings.findViewById(R.id.retry_button);
        mNetWorkFailure = (LinearLayout) mLodings.findViewById(R.id.prompt_failure);

        mUnNetWork = (LinearLayout) mLodings.findViewById(R.id.unnetwork_linear);
        mUnRetry = (Button) mLodings.findViewById(R.id.but_retry);
        mUnStrings = (Button) mLodings.findViewById(R.id.unnetwork_string);

        mRetryButton.setOnClickListener(this);
        mUnRetry.setOnClickListener(this);
        mUnStrings.setOnClickListener(this);
        
        // The adapter survives view recreation, so a rebuilt view shows the last loaded list at
        // once while a fresh load starts below.
        if (mAdapter == null) {
            mAdapter = new MenuAdapter();
        }
        mListView.setAdapter(mAdapter);
        // A load starts every time the view is created, so the loading, failure and no-network
        // panels must already be found above.
        getOnlineData();
        return view;
    }

    private void getOnlineData() {
        // Without a connection no request is made and only the no-network panel is shown; a retry
        // button or networkRetry must start a new load.
        if (mNetWorkManager.isNetworkConnected()) {
            NetworkRequest request = new NetworkRequest(Constants.TYPE_GAME_SORT_TITLE_LIST);
            // The observer never touches views itself. It posts what 1 with the data, or what 0
            // when the data is null and the request reports the error status, so view changes
            // happen on mHandler's thread. A null result with any other status posts nothing, and
            // the loading panel stays up.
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

    /**
     * View holder for one menu row, kept in the row view's tag so that recycled rows skip
     * findViewById.
     */
    class Items {
        public TextView title;
        public ImageView check;
        public ImageView icon;
    }

    class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAlbumItems == null ? 0 : mAlbumItems.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return placeholders; clicks are resolved by position against
            // mAlbumItems instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            Items items = null;
            // A recycled view is reused only if its tag is this holder type; otherwise a new row
            // is inflated and tagged.
            if (contentView != null && contentView.getTag() instanceof Items) {
                items = (Items) contentView.getTag();
            } else {
                contentView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.menu_icon_item, null);
                items = new Items();
                items.title = (TextView) contentView.findViewById(R.id.menu_title_name);
                items.check = (ImageView) contentView.findViewById(R.id.menu_check);
                items.icon = (ImageView) contentView.findViewById(R.id.menu_icon);

                contentView.setTag(items);
            }

            // The check view is tagged with its position so onItemClick can find it among the
            // visible rows with findViewWithTag; binding a recycled row replaces its old tag.
            items.check.setTag(position + "view");
            
            mImageLoader.displayImage(mAlbumItems.get(position).getImg(), items.icon, mImageOptions);
            items.title.setText(mAlbumItems.get(position).getTitle());

            // Visibility is set on every bind, so a recycled row that showed the mark for another
            // position is corrected.
            if (checkFlag == position) {
                items.check.setVisibility(View.VISIBLE);
            } else {
                items.check.setVisibility(View.INVISIBLE);
            }
            return contentView;
        }

    }

    /**
     * Receives the request results: what 1 carries the category list and what 0 signals a failed
     * request.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        mAlbumItems = (ArrayList<GameAlbumItem>) msg.obj;
                        // The list is stored even when the fragment is detached, but the adapter
                        // is refreshed only while an activity is attached.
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

            }
        }
    };

    protected void updateUI() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// The analytics event id is "p_" followed by the category's pinyin.
    	MobclickAgent.onEvent(getActivity(), "p_" + mAlbumItems.get(position).getPinyin());
        // Only visible rows can be found by tag. An off-screen row gets the right mark state from
        // getView when it is bound again.
        if (mListView.findViewWithTag(checkFlag + "view") != null) {
            mListView.findViewWithTag(checkFlag + "view").setVisibility(View.GONE);
        }
        checkFlag = position;
        if (mListView.findViewWithTag(checkFlag + "view") != null) {
            mListView.findViewWithTag(checkFlag + "view").setVisibility(View.VISIBLE);
        }
        ((DalrivikRankingFragmentActivity) getActivity()).refreshFragments(mAlbumItems.get(position).getId());
    }

    /**
     * Both retry buttons reload the menu and also ask the hosting activity to retry its other
     * fragments; the network button opens the Wi-Fi settings.
     */
    @Override
    public void onClick(View v) {
        // Both retry branches cast the host to DalrivikRankingFragmentActivity to call
        // retryFragment, so this fragment must be hosted by that activity.
        switch (v.getId()) {
            case R.id.retry_button:
                getOnlineData();
                // Hides the failure panel after starting the reload. When connected, getOnlineData
                // has already hidden it and shown the loading panel; when offline, it shows the
                // no-network panel instead.
                mNetWorkFailure.setVisibility(View.GONE);
                ((DalrivikRankingFragmentActivity) getActivity()).retryFragment();
                break;
            case R.id.but_retry:
                getOnlineData();
                ((DalrivikRankingFragmentActivity) getActivity()).retryFragment();
                break;
            case R.id.unnetwork_string:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
        }
    }

    @Override
    public void networkRetry() {
         // && binds tighter than ||, so a reload runs when either the no-network panel or the
         // failure panel is visible. The null checks cover a call made before onCreateView has
         // found the views.
         if (mUnNetWork != null && mUnNetWork.getVisibility() == View.VISIBLE
                 || mNetWorkFailure != null && mNetWorkFailure.getVisibility() == View.VISIBLE){
             getOnlineData();
             mNetWorkFailure.setVisibility(View.GONE);
         }
    }

}
