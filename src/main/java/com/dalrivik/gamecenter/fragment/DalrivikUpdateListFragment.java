/*
 * Shows the installed games that have updates. It sends the list of installed apps to the server
 * through the cache service, receives the reply on a Handler and shows it in a pull-to-refresh
 * list backed by mGameItems. Two receivers are registered in onCreate and removed in onDestroy.
 * One drops a game when its package is uninstalled and refreshes the update notification; the
 * other applies download status changes to visible rows. The update-all bar runs a network check,
 * an optional mobile-data warning and a confirmation before queuing every listed game with
 * DownloadManager.
 */
package com.dalrivik.gamecenter.fragment;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.L;
import com.dalrivik.gamecenter.R;
import com.dalrivik.gamecenter.DalrivikGameDetailActivity;
import com.dalrivik.gamecenter.adapter.GameItemListAdapter;
import com.dalrivik.gamecenter.data.Constants;
import com.dalrivik.gamecenter.data.GameItem;
import com.dalrivik.gamecenter.online.DataCacheService;
import com.dalrivik.gamecenter.online.NetworkRequest;
import com.dalrivik.gamecenter.util.CommonUtil;
import com.dalrivik.gamecenter.util.DownloadManager;
import com.dalrivik.gamecenter.util.LogUtil;
import com.dalrivik.gamecenter.util.NotificationUtils;
import com.dalrivik.gamecenter.widget.GameItemView;
import com.dalrivik.gamecenter.widget.PullToRefreshBase;
import com.dalrivik.gamecenter.widget.DalrivikPullRefreshListView;
import com.dalrivik.gamecenter.widget.SimpleDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * 
 * 可更新应用列表 DalrivikUpdateListFragment
 * 
 * 
 */
public class DalrivikUpdateListFragment extends DalrivikBaseFragment implements View.OnClickListener {
    /** 自定义下拉刷新ListView **/
    private DalrivikPullRefreshListView mPullListView;

    /**
     * Inflated layout root; its context is used for dialogs, the download queue and the
     * installed-app lookup.
     */
    private View mRootView;

    /** 网络数据缓存 **/
    private DataCacheService mCacheService;

    /** 首次进入加载 **/
    private LinearLayout mLoading;

    /** 加载失败 **/
    private LinearLayout mNetWorkFailure;

    private Button mRetryButton;

    private ListView mListView;

    /**
     * Backing list shared with the adapter, which receives this same instance, so every change
     * here must be followed by notifyDataSetChanged.
     */
    private ArrayList<GameItem> mGameItems = new ArrayList<GameItem>();

    /**
     * Page counter: reset to 0 on a full refresh and incremented on a load-more pull.
     */
    private int mPage = 0;

    private View msg_tips;
    private LinearLayout updateall_action_area;

    /** 游戏列表数据适配器 **/
    private GameItemListAdapter mListAdapter;

    /**
     * Image loader settings: the default drawable stands in for loading, empty and failed images,
     * results are cached in memory and on disk, and the corner radius is 0.
     */
    private DisplayImageOptions mImageOptions;

    /** 下载管理 **/
    private DownloadManager mDownloadManager;

    private Button mUnRetry;
    private Button mUnStrings;

    /** 未连接网络 **/
    private LinearLayout mUnNetWork;
    /**
     * Network warning dialog; a previous instance is cancelled before a new one is built so only
     * one shows.
     */
    private SimpleDialog mAlertDialog;
    /**
     * Update-all confirmation dialog, replaced the same way as mAlertDialog.
     */
    private SimpleDialog mAllAlertDialog;

    /** ID **/
    private int mId;

    /**
     * Static, so it is shared by every instance and outlives the fragment; keyed by package name.
     * In this fragment entries are only removed, and its size decides whether the update
     * notification is reposted.
     */
    public static HashMap<String, GameItem> updateHashMap = new HashMap<String, GameItem>();

    /** 应用当前下载状态改变 **/
    private long mChangeId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Services are fetched before initCommand registers the download receiver, and mId is read
        // from the host activity's intent, defaulting to 0.
        mCacheService = DataCacheService.getServiceInstance(getActivity());
        L.disableLogging();
        // 初始化DisplayImageOptions，ImageLoader参数配置
        mImageOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.img_default)
                .showImageForEmptyUri(R.drawable.img_default).showImageOnFail(R.drawable.img_default)
                .cacheInMemory().cacheOnDisc().displayer(new RoundedBitmapDisplayer(0)).build();
        mDownloadManager = DownloadManager.getInstance(getActivity());
        initCommand();
        mId = getActivity().getIntent().getIntExtra("id", 0);
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        // Package-removal broadcasts carry a "package:" data URI, so the filter needs the package
        // scheme to match them.
        getActivity().registerReceiver(updateBroadcast, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built before getOnlineData runs, because that method reads mRootView's
        // context and toggles the panels found by initView.
        mRootView = inflater.inflate(R.layout.dalrivik_update_listfragment, container, false);
        initView(mRootView);
        // 获取服务端数据
        getOnlineData();
        return mRootView;
    }

    private void initView(View view) {
        // 自定义下拉刷新ListView
        mPullListView = (DalrivikPullRefreshListView) view.findViewById(R.id.update_pullListView);
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(boolean reset) {
                // A reset pull empties the list and notifies the adapter at once, so old rows
                // disappear before the new reply arrives; a load-more pull only advances mPage.
                if (reset) {
                    mPage = 0;
                    mGameItems.clear();
                    if (mListAdapter != null) {
                        mListAdapter.notifyDataSetChanged();
                    }
                } else {
                    mPage++;
                }
                // 重新联网请求全部数据
                getOnlineData();
            }
        });
        // 获取ListView
        mListView = mPullListView.getRefreshableView();
        // 为ListView设置监听器
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // The click position is used directly as an index into mGameItems, so rows must
                // appear in the same order as that list.
                Intent detailIntent = new Intent(getActivity(), DalrivikGameDetailActivity.class);
                Bundle mBundle = new Bundle();
                // GameItem is Serializable, and it is passed under the key
                // "gameItem".
                mBundle.putSerializable("gameItem", mGameItems.get(position));
                detailIntent.putExtras(mBundle);
                startActivity(detailIntent);
            }
        });

        // The loading, failure and no-network panels all sit inside one FrameLayout; each is shown
        // or hidden on its own.
        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.loding);
        mLoading = (LinearLayout) frameLayout.findViewById(R.id.loading_LinearLayout);
        mRetryButton = (Button) frameLayout.findViewById(R.id.retry_button);
        mNetWorkFailure = (LinearLayout) frameLayout.findViewById(R.id.prompt_failure);
        mUnNetWork = (LinearLayout) frameLayout.findViewById(R.id.unnetwork_linear);
        mUnRetry = (Button) frameLayout.findViewById(R.id.but_retry);
        mUnStrings = (Button) frameLayout.findViewById(R.id.unnetwork_string);
        // All three buttons route to this fragment's onClick, which switches on the view id.
        mUnRetry.setOnClickListener(this);
        mUnStrings.setOnClickListener(this);
        mRetryButton.setOnClickListener(this);

        updateall_action_area = (LinearLayout) view.findViewById(R.id.updateall_action_area);
        msg_tips = view.findViewById(R.id.msg_tips);
        updateall_info_btn = (TextView) view.findViewById(R.id.updateall_info_btn);
        updateall_info_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The update-all button starts the chain checkNetworkStatus, then the optional
                // warning, then showAllDialog.
                checkNetworkStatus();
            }
        });
    }

    private TextView updateall_info_btn;

    public void showAllDialog() {
        if (mAllAlertDialog != null) {
            mAllAlertDialog.cancel();
        }
        // Confirming queues every item currently in mGameItems, whatever its status.
        mAllAlertDialog = new SimpleDialog.Builder(mRootView.getContext()).setTitle("全部更新")
                .setMessage("确定全部更新？")
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (GameItem gameItem : mGameItems) {
                    DownloadManager.getInstance(mRootView.getContext()).add(gameItem);
                }
                mAllAlertDialog.dismiss();
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mAllAlertDialog.dismiss();
            }
        }).create();
        mAllAlertDialog.show();
    }

    public void checkNetworkStatus() {
        // Three outcomes: Wi-Fi goes straight to the confirmation; a mobile connection gets a
        // warning (type 0) whose OK opens the confirmation; no connection gets type 1, which
        // points to Wi-Fi settings.
        if (mNetWorkManager.isNetworkConnected()) {
            if (!mNetWorkManager.isWifiConnected()) {
                showDialog(1, 0);
            } else {
                showAllDialog();
            }
        } else {
            showDialog(1, 1);
        }
    }

    /**
     * 
     * @param type
     *            0:不是wifi网络 1:无网络连接
     */
    public void showDialog(int status, int type) {
        if (mAlertDialog != null) {
            mAlertDialog.cancel();
        }
        switch (type) {
            case 0:
                mAlertDialog = new SimpleDialog.Builder(getActivity()).setTitle(getString(R.string.download_tip))
                        .setMessage(getString(R.string.mobile_msg))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirmation is opened before this warning is dismissed;
                        // showAllDialog uses its own field, so this dialog is not cancelled by it.
                        showAllDialog();
                        mAlertDialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mAlertDialog.dismiss();
                    }
                }).create();
                break;
            case 1:
                mAlertDialog = new SimpleDialog.Builder(getActivity()).setTitle(getString(R.string.download_tip))
                        .setMessage(getString(R.string.un_network))
                        .setPositiveButton(getString(R.string.setting_title), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button opens the system Wi-Fi settings screen, where the
                        // user can connect.
                        Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        getActivity().startActivity(wifiSettingsIntent);
                        mAlertDialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mAlertDialog.dismiss();
                    }
                }).create();
                break;
        }
        mAlertDialog.show();
    }

    /**
     * 获取服务端数据
     */
    private void getOnlineData() {
        if (mNetWorkManager.isNetworkConnected()) {
            // The request body is the list of installed apps, and the server answers with the ones
            // that have updates.
            final NetworkRequest request = new NetworkRequest(Constants.TYPE_GAME_UPDATE);
            // 获取本机已安装Apk列表
            request.setData(CommonUtil.getAllApps(mRootView.getContext()));
            request.addObserver(new Observer() {

                @Override
                public void update(Observable observable, Object data) {
                    // The observer hands its result to mHandler so the views are changed on the
                    // handler's thread. Non-null data becomes message 1. Null data becomes message
                    // 0 only when the request status is STATUS_ERROR; any other null result is
                    // ignored and leaves the loading panel showing.
                    if (data != null) {
                        Message msg = Message.obtain(mHandler, 1, data);
                        mHandler.sendMessage(msg);
                    } else {
                        if (request.getRequestStatus() == Constants.STATUS_ERROR) {
                            Message msg = Message.obtain(mHandler, 0);
                            mHandler.sendMessage(msg);
                        }
                    }
                }
            });
            // The panels are switched after the request is handed to the cache service: the
            // update-all bar and the no-network panel hide, and the loading panel shows until the
            // handler answers.
            mCacheService.setRequest(request);
            updateall_action_area.setVisibility(View.GONE);
            mUnNetWork.setVisibility(View.GONE);
            mLoading.setVisibility(View.VISIBLE);
        } else {
            // When offline, no request is made. The no-network panel shows and the pull refresh is
            // ended so its spinner stops.
            updateall_action_area.setVisibility(View.GONE);
            mUnNetWork.setVisibility(View.VISIBLE);
            mPullListView.onRefreshComplete();
        }
    }

    /**
     * 刷新UI
     */
    protected void updateUI() {
        // The adapter is created lazily on the first reply, bound to mGameItems; later replies
        // only notify it.
        if (mListAdapter == null) {
            mListAdapter = new GameItemListAdapter(getActivity(), mGameItems, mDisplayListener, mImageOptions,
                    mImageLoader);
            mListView.setAdapter(mListAdapter);
        } else {
            mListAdapter.notifyDataSetChanged();
        }
        if (mPullListView != null) {
            mPullListView.onRefreshComplete();
        }
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            ArrayList<GameItem> items = null;
            switch (msg.what) {
                case 1:
                    // A reply replaces the whole list rather than appending to it. An empty reply
                    // hides the update-all bar and shows msg_tips instead.
                    if (msg.obj != null) {
                        mGameItems.clear();
                        items = (ArrayList<GameItem>) msg.obj;
                        mGameItems.addAll(items);
                        if (mGameItems.size() <= 0) {
                            updateall_action_area.setVisibility(View.GONE);
                            msg_tips.setVisibility(View.VISIBLE);
                        } else {
                            msg_tips.setVisibility(View.GONE);
                            updateall_action_area.setVisibility(View.VISIBLE);
                        }
                        updateUI();
                    }
                    // The loading panel is hidden even if msg.obj is null, so a reply never leaves
                    // the spinner up.
                    mLoading.setVisibility(View.GONE);
                    break;
                case 0:
                    // Failure path: the loading panel and update-all bar are hidden and the
                    // failure panel with its retry button is shown.
                    mLoading.setVisibility(View.GONE);
                    System.out.println("updateall_action_area ===========> ");
                    updateall_action_area.setVisibility(View.GONE);
                    mNetWorkFailure.setVisibility(View.VISIBLE);
                    mPullListView.onRefreshComplete();
                    break;
                default:
                    break;
            }
        };
    };

    private BroadcastReceiver updateBroadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();
            // getDataString returns "package:<name>", and dropping the first 8 characters leaves
            // the bare package name.
            final String packageName = intent.getDataString().substring(8);
            if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // The loop breaks right after removing the item, so the for-each iterator is not
                // advanced over a changed list. At most one item per package is removed.
                for (GameItem gameItem : mGameItems) {
                    if (gameItem.getPackagename().equals(packageName)) {
                        mGameItems.remove(gameItem);
                        updateHashMap.remove(packageName);
                        break;
                    }
                }
                // The adapter may not exist yet if no reply has arrived, so it is created here the
                // same way updateUI does.
                if (mListAdapter != null) {
                    mListAdapter.setDataSource(mGameItems);
                } else {
                    mListAdapter = new GameItemListAdapter(getActivity(), mGameItems, mDisplayListener, mImageOptions,
                            mImageLoader);
                    mListView.setAdapter(mListAdapter);
                }
                mListAdapter.notifyDataSetChanged();
                // The update count comes from updateHashMap, not mGameItems. When it reaches 0,
                // notification 1000 is cancelled and the empty tip shows. Otherwise that
                // notification is cancelled and, when online, reposted with the remaining count.
                if (updateHashMap.size() <= 0) {
                    NotificationManager notificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    LogUtil.e("111111111 shfshfkash ");
                    notificationManager.cancel(1000);
                    updateall_action_area.setVisibility(View.GONE);
                    msg_tips.setVisibility(View.VISIBLE);
                } else {
                    NotificationManager notificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    LogUtil.e("22222222222 shfshfkash ");
                    notificationManager.cancel(1000);
                    if (mNetWorkManager.isNetworkConnected()) {
                        NotificationUtils.notificationUpdate(getActivity(), updateHashMap.size());
                    }
                    msg_tips.setVisibility(View.GONE);
                    updateall_action_area.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    public void onResume() {
        System.out.println("--------------------------------------onResume" + mGameItems.size());
        // isAllUpdate returns true at the first item whose status is UNDOWNLOAD. The update-all bar is
        // then shown; it is never hidden here.
        if (isAllUpdate()) {
            updateall_action_area.setVisibility(View.VISIBLE);
        }
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
        // Clearing mPause lets download status broadcasts update rows again. Changes broadcast
        // while paused were not applied, so the redraw above uses only the state already stored in
        // the items.
        mPause = false;
        super.onResume();
    }

    private boolean mPause = false;

    @Override
    public void onPause() {
        // While paused, mBroadcastReceiver skips status changes.
        mPause = true;
        super.onPause();
    }

    public void refresh() {
        getOnlineData();
    }

    @Override
    public void onDestroy() {
        // Both receivers were registered in onCreate on the same activity, and each is
        // unregistered here so neither outlives the fragment.
        getActivity().unregisterReceiver(mBroadcastReceiver);
        getActivity().unregisterReceiver(updateBroadcast);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry_button:
                // The retry button on the failure panel refetches and hides that panel; the
                // no-network retry below leaves the panel to getOnlineData.
                isCreateLoading = true;
                getOnlineData();
                mNetWorkFailure.setVisibility(View.GONE);
                break;
            case R.id.unnetwork_string:
                Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(wifiSettingsIntent);
                break;
            case R.id.but_retry:
                isCreateLoading = true;
                getOnlineData();
                break;
            default:
        }
    }

    private void initCommand() {
        IntentFilter myIntentFilter = new IntentFilter();

        // set new Action
        myIntentFilter.addAction(DownloadManager.THREAD_STATUS_CHANGE_ACTION);
        // Registered before super.onCreate in onCreate, and paired with the unregister in
        // onDestroy.
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(DownloadManager.THREAD_STATUS_CHANGE_ACTION)) {
                if (!mPause) {
                    // findViewWithTag finds only rows that currently exist, so status changes for
                    // items scrolled off screen are not applied here.
                    mChangeId = intent.getLongExtra(DownloadManager.INTENT_EXTERA_ID, 0L);

                    int status = intent.getIntExtra(DownloadManager.INTENT_EXTERA_STATUS, 0);
                    if (mListView != null) {
                        GameItemView gameItemView = (GameItemView) mListView.findViewWithTag(mChangeId);
                        if (gameItemView != null) {
                            gameItemView.getmItem().setAppStatus(status);
                            // A finished download removes its item from the list; any other status
                            // is just stored on the item and the row is redrawn.
                            if (status == DownloadManager.FINISH) {
                                mGameItems.remove(gameItemView.getmItem());
                                mListAdapter.setDataSource(mGameItems);
                            }
                            mListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    };

    public void onDownloadProgressChange(long id, int precent) {
        try {
            if (mListView != null) {
                // Rows are tagged with their download id, so id 42 finds the row tagged 42. The
                // percent is also stored on the item so a redraw keeps it.
                GameItemView gameItemView = (GameItemView) mListView.findViewWithTag(id);
                if (gameItemView != null) {
                    gameItemView.setProgressBar(precent);
                    gameItemView.getmItem().setFileDownPrecent(precent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void networkRetry() {
        // A retry is sent only while the no-network panel or the failure panel is showing. A list
        // that loaded normally is left alone.
        if ((mUnNetWork != null && mUnNetWork.getVisibility() == View.VISIBLE)
                || (mNetWorkFailure != null && mNetWorkFailure.getVisibility() == View.VISIBLE)) {
            isCreateLoading = true;
            getOnlineData();
            mNetWorkFailure.setVisibility(View.GONE);
        }
    }

    private boolean isCreateLoading = true;

    // 判断是否全部更新
    public boolean isAllUpdate() {
        // Returns true at the first item with status UNDOWNLOAD. An empty list gives false.
        for (GameItem mGameItem : mGameItems) {
            System.out.println("---------------------------appstatus" + mGameItem.getAppStatus());
            if (mGameItem.getAppStatus() == DownloadManager.UNDOWNLOAD) {
                return true;
            }
        }
        return false;
    }
}
