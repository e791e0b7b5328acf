/*
 * Shows a pull-to-refresh list of game items, fetched page by page through a shared cache service,
 * either as a category or ranking list or, when the list id is negative, as search results.
 * getOnlineData builds a request from mId, mPage, mTop and mKey, and its observer posts the
 * outcome to mHandler. The handler appends items to mGameItems and calls updateUI, or it shows the
 * failure layout on error. Pulling down restarts at page zero and pulling up asks for the next
 * page. A broadcast receiver registered in onCreate and unregistered in onDestroy updates the
 * download status of visible rows.
 */
package com.dalrivik.gamecenter.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.L;
import com.dalrivik.gamecenter.R;
import com.dalrivik.gamecenter.DalrivikGameDetailActivity;
import com.dalrivik.gamecenter.DalrivikRankingFragmentActivity;
import com.dalrivik.gamecenter.adapter.GameItemListAdapter;
import com.dalrivik.gamecenter.data.Constants;
import com.dalrivik.gamecenter.data.GameItem;
import com.dalrivik.gamecenter.data.GameItems;
import com.dalrivik.gamecenter.online.DataCacheService;
import com.dalrivik.gamecenter.online.NetworkRequest;
import com.dalrivik.gamecenter.widget.GameItemView;
import com.dalrivik.gamecenter.widget.PullToRefreshBase;
import com.dalrivik.gamecenter.util.DownloadManager;
import com.dalrivik.gamecenter.widget.DalrivikPullRefreshListView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class DalrivikListFragment extends DalrivikBaseFragment implements View.OnClickListener {

	private ListView mListView;
	private ArrayList<GameItem> mGameItems = new ArrayList<GameItem>();
	private GameItemListAdapter mListAdapter;	
	private DataCacheService mCacheService;
	/**
	 * Page index sent with each request; zero is the first page, and refreshes reset it to zero.
	 */
	private int mPage = 0 ; 
	/**
	 * Passed to the request as its top value; when it is 0, the handler calls back into the host
	 * ranking activity.
	 */
	private int mTop = -1 ;
	/**
	 * List id; a negative value marks a search, which uses the search request type and is not
	 * requested automatically when the view is created.
	 */
	private int mId ; 
	private long mChangeId; // 改变状态的program Id

	private LinearLayout mLoading; // 加载页面
	private Button mRetryButton;
	private LinearLayout mNetWorkFailure; // 网络加载失败页面
	private RelativeLayout mTitleLayout;// 搜索结果数量提醒条
	private TextView mTitleNumberText;
	
	private String mKey =null ;//搜索key
	
	private boolean mPause = false; // 暂停状态
	
	private DalrivikPullRefreshListView mPullListView;// 下拉刷新 
	

	private LinearLayout mUnNetWork;// 没有网络 linear
	private Button mUnRetry, mUnStrings; // 没有网络 点击
	
	private boolean mIsCreateLoading = true; //是否显示加载条
	
	private LinearLayout mNotLayout;// 搜索无结果 linear
	private ImageView mNot_imageView; 
	private Bitmap mNotSearch;
	
	private int mListCount = 0; //加载更多前的列表数量，用于滚动定位
	
	private DisplayImageOptions mImageOptions; // 图片加载属性

	private String mName = "null" ;//fragment name

	/**
	 * The Handler is built without a Looper, so it uses the one of the thread creating the
	 * fragment; request callbacks reach the views through it. what 0 means a request error and
	 * what 1 carries a GameItems result.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mLoading.setVisibility(View.GONE);
				mPullListView.setVisibility(View.GONE);
				mNetWorkFailure.setVisibility(View.VISIBLE);

				break;
			case 1:
				if (msg.obj!=null) {
					GameItems items = (GameItems) msg.obj;	
					
					// For a search, page 0 sets the result count and clears the old items before
					// appending, so a new search replaces the previous results while later pages
					// append.
					if (mId < 0) { 
						// 当前fragment为搜索结果文件
						if (getActivity() != null) {
							mUnNetWork.setVisibility(View.GONE);
							mNetWorkFailure.setVisibility(View.GONE);
							mTitleLayout.setVisibility(View.VISIBLE);
							
							if (mPage == 0) {
								String titleString = String.format(
										getString(R.string.search_date_number_text),
										items.getCount());
								mTitleNumberText.setText(titleString);
								//设置搜索无结果界面
								if (items.getCount()==0) {									
									// The empty-result image is decoded each time a first page
									// comes back with zero results, and the stream is closed
									// afterwards.
									InputStream notSearchStream = getResources().openRawResource(R.drawable.not_serach);
									mNotSearch = BitmapFactory.decodeStream(notSearchStream);
									try {
										notSearchStream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
									mNotLayout.setVisibility(View.VISIBLE);
									mNot_imageView.setImageBitmap(mNotSearch);	
								}else {
									mNotLayout.setVisibility(View.GONE);
									// When results exist, the bitmap decoded for a previous empty
									// search is recycled.
									if (mNotSearch!=null) {
										mNotSearch.recycle();
									}
										
								}	
								mGameItems.clear();								
							}					
							mGameItems.addAll(items.getArrayList());
							updateUI();
						}
					} else if (items.getId() == mId) {
						// 当前fragment为其它类型文件
						mGameItems.addAll(items.getArrayList());
						if (getActivity() != null) {
							// When mTop is 0, the host activity must be a
							// DalrivikRankingFragmentActivity, or this cast throws.
							if (mTop==0) {
								((DalrivikRankingFragmentActivity) getActivity()).createViewEnd();								
							}
							updateUI();
						}
					} else {
						// 当cid与client的不相符时删除缓存
						items.getArrayList().clear() ;
					}
				}
					
				// This runs for every what-1 message, including a null result or a mismatched id,
				// so the pull indicator is always completed.
				if (getActivity()!=null) {
					updateUI();
				}
					
				mLoading.setVisibility(View.GONE);
				break ;
			default:
				break ;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initCommand registers the receiver on getActivity(), so the fragment must already be
		// attached when onCreate runs.
		mCacheService = DataCacheService.getServiceInstance(getActivity());
		L.disableLogging();
		// The default image is used as placeholder, for empty URIs and on failure; images are
		// cached in memory and on disk, with a corner radius of 0.
		mImageOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_default)
				.showImageForEmptyUri(R.drawable.img_default)
				.showImageOnFail(R.drawable.img_default).cacheInMemory()
				.cacheOnDisc().displayer(new RoundedBitmapDisplayer(0)) // 设置成图片圆角矩形
				.build();
		initCommand();
		super.onCreate(savedInstanceState);
	}

	/**
	 * Must be called before onCreateView for the first automatic request to use this id.
	 */
	public void setListID(int id) {
		mId = id;
	}

	public void setListTop(int top) {
		mTop = top;
	}

	public void setmKey(String mKey) {
		this.mKey = mKey;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.shendulistfragment, container, false);
		
		// The views are set up each time. An empty list means first creation, so unless this is a
		// search, the first page is requested. Otherwise the new views are bound to the existing
		// adapter.
		initView(v);
		if (mGameItems.size() < 1) {
			// 创建程序列表时执行此操作
			mIsCreateLoading = true ;
			if (mId >= 0) { //id为负数时为搜索，不自动请求
				getOnlineData();
			}		
		} else {
			// 切换fragment时刷新list
			mListView.setAdapter(mListAdapter);
		}
		return v;
	}

	private void initView(View view) {	
		mPullListView = (DalrivikPullRefreshListView) view.findViewById(R.id.pullListView);		
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {			
			@Override
			public void onRefresh(boolean isRefresh) {
				// A pull-down restarts from page 0 with an empty list. A pull-up records the
				// current size and moves to the next page: with 20 items on page 0, mListCount
				// becomes 20 and mPage 1, and when 20 more arrive, updateUI scrolls to position
				// 20.
				if (isRefresh) {
					mPage = 0;
					mListCount = 0 ;
					mGameItems.clear();
					if (mListAdapter != null) {
						mListAdapter.notifyDataSetChanged();
					}
				}else {
					mListCount = mGameItems.size() ;
					mPage ++ ;
				}
				// Pull refreshes show their own indicator, so the full-screen loading layout stays
				// hidden.
				mIsCreateLoading = false ; //不显示加载条
				getOnlineData();
			}
		});
		
		mListView = mPullListView.getRefreshableView();	
		
		//搜索提示条view
		mTitleLayout = (RelativeLayout) view
				.findViewById(R.id.search_number_title_linear);
		mTitleNumberText = (TextView) view.findViewById(R.id.title_number_text);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent item_Intent = new Intent(getActivity(),DalrivikGameDetailActivity.class);	
				Bundle item_Bundle = new Bundle();
				// The click position is used directly as the index into mGameItems.
				item_Bundle.putSerializable("gameItem", mGameItems.get(position));
				item_Intent.putExtras(item_Bundle);
				startActivity(item_Intent);
			}
		});
	
		//加载页面
		FrameLayout load_frame = (FrameLayout) view.findViewById(R.id.loding);
		mLoading = (LinearLayout) load_frame.findViewById(R.id.loading_LinearLayout); //加载中
		mRetryButton = (Button) load_frame.findViewById(R.id.retry_button);
		
		mNetWorkFailure = (LinearLayout) load_frame.findViewById(R.id.prompt_failure);//网络失败		
		mUnNetWork = (LinearLayout) load_frame.findViewById(R.id.unnetwork_linear); //未链接网络时界面
		mUnRetry = (Button) load_frame.findViewById(R.id.but_retry);
		mUnStrings = (Button) load_frame.findViewById(R.id.unnetwork_string);
		
		//监听
		mUnRetry.setOnClickListener(this);
		mUnStrings.setOnClickListener(this);	
		mRetryButton.setOnClickListener(this);	

		//搜索无结果界面
		mNot_imageView = (ImageView) view.findViewById(R.id.not_search); //图片
		mNotLayout = (LinearLayout) view.findViewById(R.id.not_serach_LinearLayout); //LinearLayout
		
	}

	/**
	 * Does nothing but show the no-network layout when the base class's network manager reports no
	 * connection.
	 */
	private void getOnlineData() {
		
		if (mNetWorkManager.isNetworkConnected()) {
			
			// The request type is a category or ranking list, or a search when mId is negative.
			int requestType = Constants.TYPE_GAME_LIST;
			if (mId < 0) { //当id<0时为搜索请求类型
				requestType = Constants.TYPE_GAME_SEARCH_GAMES;
			}
			final NetworkRequest request = new NetworkRequest(requestType);
			request.setId(mId);
			request.setPage(mPage);
			request.setTop(mTop);
			request.setKey(mKey);
			request.addObserver(new Observer() {
				public void update(Observable observable, Object data) {
					// A non-null result becomes message 1 with the request id in arg1. A null
					// result is turned into message 0 only when the request status is an error;
					// any other null result is dropped.
					if (data != null) {
						Message msg = Message.obtain(mHandler, 1, data);
						msg.arg1 = request.getId();
						mHandler.sendMessage(msg);	
					} else {
						if (request.getRequestStatus() == Constants.STATUS_ERROR) {
							Message msg = Message.obtain(mHandler, 0);
							mHandler.sendMessage(msg);					
						}
					}
				}
			});
			// The request is handed to the cache service, which drives the observer above.
			mCacheService.setRequest(request);	
			// The loading layout appears only for first loads and retries, not for pull refreshes.
			if (mIsCreateLoading) {
				mUnNetWork.setVisibility(View.GONE);
				mNetWorkFailure.setVisibility(View.GONE);
				mLoading.setVisibility(View.VISIBLE);
			}
		} else {
			mPullListView.setVisibility(View.GONE);
			mUnNetWork.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The adapter is created once, over mGameItems itself, so later changes to that list show up
	 * through notifyDataSetChanged.
	 */
	protected void updateUI() {
		mPullListView.setVisibility(View.VISIBLE);
		if (mListAdapter == null) {
			mListAdapter = new GameItemListAdapter(getActivity(), 
					mGameItems, mDisplayListener, mImageOptions,mImageLoader);
			mListView.setAdapter(mListAdapter);
		} else {
			mListAdapter.notifyDataSetChanged();
		}
		// Scrolling happens only on later pages and only when new items were added past the
		// earlier count.
		if (mListCount < mGameItems.size() && mPage > 0) {
			mListView.smoothScrollToPosition(mListCount); //加载新列表时上滑
		}
		if (mPullListView!=null)
			mPullListView.onRefreshComplete() ;
	}

	@Override
	public void onResume() {
		// Rows are redrawn on resume because status broadcasts are ignored while paused.
		if (mListAdapter != null)
			mListAdapter.notifyDataSetChanged();
		mPause = false;
		super.onResume();
	}

	@Override
	public void onPause() {
		mPause = true;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// 关闭广播
		getActivity().unregisterReceiver(mBroadcastReceiver);
		
		if (mNotSearch!=null) {
			mNotSearch.recycle();
		}
		
		super.onDestroy();
	}

	private void initCommand() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(DownloadManager.THREAD_STATUS_CHANGE_ACTION);
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	/**
	 * Ignored while paused. It finds the visible row whose tag equals the broadcast id, sets that
	 * item's status and redraws; rows not currently on screen have no view and are skipped. A
	 * missing id or status extra reads as 0.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(DownloadManager.THREAD_STATUS_CHANGE_ACTION)) {
				if (mPause)
					return;
				mChangeId = intent.getLongExtra(DownloadManager.INTENT_EXTERA_ID, 0);
				int status = intent.getIntExtra(DownloadManager.INTENT_EXTERA_STATUS, 0);
				if (mListView != null) {
					// The long id is boxed to a Long, so a row matches only if its tag is an equal
					// Long.
					GameItemView gameItemView = (GameItemView) mListView.findViewWithTag(mChangeId);
					if (gameItemView != null) {
						gameItemView.getmItem().setAppStatus(status);
						mListAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	/**
	 * Updates the progress bar and the stored percentage of the visible row tagged with gid; any
	 * exception is printed and not rethrown.
	 */
	public void onDownloadProgressChange(long gid, int precent) {
		try {
			if (mListView != null) {
				GameItemView gameItemView = (GameItemView) mListView
						.findViewWithTag(gid);
				if (gameItemView != null) {
					gameItemView.setProgressBar(precent);
					gameItemView.getmItem().setFileDownPrecent(precent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Image loading through mImageLoader pauses while the list scrolls or flings, as the two flags
	 * choose.
	 */
	public void applyScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
		mListView
				.setOnScrollListener(new PauseOnScrollListener(mImageLoader,
						pauseOnScroll, pauseOnFling));
	}

	/**
	 * Switches the list to another id and reloads from page 0 with the full-screen loading layout.
	 */
	public void refreshFragment(int cid) { //刷新程序列表
		setListID(cid);
		mPage = 0;
		mGameItems.clear();		
		mIsCreateLoading = true ;
		getOnlineData();
	}
	

	@Override
	public void onClick(View v) {
		Intent wifiSettingsIntent;
		switch (v.getId()) {
		// Both retry buttons request again with the loading layout shown; the third button opens
		// the system Wi-Fi settings.
		case R.id.retry_button: //加载失败
			mIsCreateLoading = true ;
			getOnlineData();
			mNetWorkFailure.setVisibility(View.GONE);
			break;
			
		case R.id.but_retry: //未联网
			mIsCreateLoading = true ;
			getOnlineData();
			break;
		case R.id.unnetwork_string: //立即设置网络
			
			wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			startActivity(wifiSettingsIntent);
			break ;
		default:
			break;
		}		
	}

	public void setFragmentName(String name) {// 存储每个fragement的标示
		this.mName = name;
	}

	public String getFragmentName() {
		return mName;
	}

	@Override
	public void networkRetry() {
		// Requests again only when a no-network or failure layout is visible, so a list already on
		// screen is not fetched twice.
		if ((mUnNetWork!=null&&mUnNetWork.getVisibility()==View.VISIBLE)||
				mNetWorkFailure!=null&&mNetWorkFailure.getVisibility()==View.VISIBLE) {
			mIsCreateLoading = true ;
			mNetWorkFailure.setVisibility(View.GONE);
			getOnlineData();
		}
	}

}
