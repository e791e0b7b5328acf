/*
 * Runs the game-search screen in one of two modes chosen by the "type" intent extra. Type 2 hosts
 * a single DalrivikListFragment for results, a history list read from SearchManage's database
 * table, and a suggestion popup filled by NetworkRequest results that DataCacheService hands back
 * and mHandler applies to the views. Any other type shows a two-page ViewPager with a sliding
 * indicator image under the tabs. Typing requests suggestions through getKeyData, and startSerach
 * refreshes the list fragment with the entered key and records it in history. mKey is shared
 * state: it holds the last searched key and stops suggestions being requested for that same text.
 */
package com.dalrivik.gamecenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrivik.gamecenter.adapter.SearchPromptAdapter;
import com.dalrivik.gamecenter.data.Constants;
import com.dalrivik.gamecenter.data.Keywords;
import com.dalrivik.gamecenter.fragment.KeywordFragment;
import com.dalrivik.gamecenter.fragment.SearchListFragment;
import com.dalrivik.gamecenter.fragment.DalrivikBaseFragment;
import com.dalrivik.gamecenter.fragment.DalrivikListFragment;
import com.dalrivik.gamecenter.interfaces.DownloadCallbackListener;
import com.dalrivik.gamecenter.online.DataCacheService;
import com.dalrivik.gamecenter.online.NetworkRequest;
import com.dalrivik.gamecenter.util.DownloadManager;
import com.dalrivik.gamecenter.util.NetWorkManager;
import com.dalrivik.gamecenter.util.SearchManage;
import com.dalrivik.gamecenter.widget.DalrivikToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class DalrivikSearchFragmentActivity extends DalrivikBaseFragmentActivity implements
		View.OnFocusChangeListener, TextWatcher, View.OnClickListener,
		AdapterView.OnItemClickListener, TextView.OnEditorActionListener, DownloadCallbackListener {
	private EditText mEditText;// 搜索框
	private ListView mBendiListView;// 显示本地记录
	private ListView mSearchPromptListView;// 显示搜索提示
	private Button mBack;// 返回键
	private ImageButton mSearch_Icon;// 搜索框的搜索图标
	private ImageButton mDelete_Icon;// 搜索框的删除图标
	private Button mSearch_Button;
	private Button mClearSearchDataButton;// 清除历史记录
	private LinearLayout mSearchPromptLinear;
	private RelativeLayout mFragmentLinear;
	private LocalKeyWordAdapter mLocalKeyWordAdapter;
	private ArrayList<String> mKeyArrayList;// 历史记录词语链表
	private ArrayList<String> mSearchPromptList;// 提示词语链表
	private String mKey;// 搜索关键字
	public NetWorkManager mNetWorkManager;// 网络访问请求
	private InputMethodManager mInputMethodManager;// 输入法，用来控制键盘打开和关闭
	private SearchManage mSearchManage;// 操作数据库类
	private DataCacheService mCacheService;
	private SearchPromptAdapter mPromptAdapter;
	private FragmentManager mFragmentManager;

	private ViewPager mPager;
	private SearchListFragment mGamesFragment;
	private KeywordFragment mKeywordFragment;
	private DalrivikListFragment mListFragment;
	private ImageView slingImg;
	private Bitmap mGuiedBitmap;
	private LinearLayout mTab_Layout;
	private TextView down_TextView;
	private TextView rise_TextView;
	private int mCurrIndex = 0;// 当前页卡编号
	private int mOffset = 0;
	private int mBitmapWidth;
	private int mType = 1;
	private LinearLayout mSearchExitLinear;

	/* 处理搜索提示请求的结果 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					Keywords keywords = (Keywords) msg.obj;
					// Drops stale replies: a result is shown only if the key it was requested for
					// still matches the text in the box.
					if (keywords.key.equals(mEditText.getText().toString())) {
						if (keywords.arrayList.size() > 0) {
							mSearchPromptList = keywords.arrayList;
							showSearchPromptPopup();
						} else {
							mSearchPromptLinear.setVisibility(View.GONE);
						}
					}
				}
				// Any reply also hides the clear-history button and invalidates the history list
				// while suggestions are being typed for.
				if (mLocalKeyWordAdapter != null) {
					mClearSearchDataButton.setVisibility(View.GONE);
					mLocalKeyWordAdapter.notifyDataSetInvalidated();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCacheService = DataCacheService.getServiceInstance(this);
		mSearchManage = new SearchManage(this);
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Type defaults to 1 when the extra is absent, and key may be null, which onResume treats
		// as nothing to search.
		mType = getIntent().getIntExtra("type", 1);
		mKey = getIntent().getStringExtra("key");
		mNetWorkManager = new NetWorkManager(this);
		mFragmentManager = getSupportFragmentManager();
		setContentView(R.layout.search_activity);
		// The history table must exist before initView or afterTextChanged calls queryList on it.
		if (!mSearchManage.tabIsExist()) {
			mSearchManage.addTable();
		}
		if (mType == 2) {
			mListFragment = new DalrivikListFragment();
			mListFragment.setListID(-1);
			// initView has to run before slingImg is touched, because slingImg is only assigned
			// inside InitImageView, which initView calls.
			initView();
			slingImg.setVisibility(View.GONE);
			initFragment(mListFragment);
			mPromptAdapter=new SearchPromptAdapter(this);
		} else {
			// The pager fragments are created first so the FragmentAdapter built in initView has
			// instances to return from getItem.
			createFragment();
			initView();
		}
	}

	/**
	 * Registers this screen to receive download progress, which onDownloadProgressChange forwards
	 * to the list fragment.
	 */
	public void setChangeDownloadProgress() {
		DownloadManager.getInstance(this).setDownloadCallbackListener(this);
	}

	private void createFragment() {
		mGamesFragment = new SearchListFragment();
		mGamesFragment.setmType(0);
		mKeywordFragment = new KeywordFragment();
	}

	private void InitImageView() {
		slingImg = (ImageView) findViewById(R.id.ranking_select_line);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// The indicator is half the screen wide, one slot per tab; for a 1080 px screen it is 540
		// px wide.
		mBitmapWidth = screenW / 2;
		int height = (int) getResources().getDimension(
				R.dimen.ranking_sling_img_height);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				mBitmapWidth, height);
		lp.addRule(RelativeLayout.BELOW, R.id.ranking_title_layout);
		lp.topMargin = getResources().getDimensionPixelSize(
				R.dimen.dl_tab_top_margin);

		slingImg.setLayoutParams(lp);
		// With the width set to half the screen this works out to 0 (1080/2 - 540 = 0), so the
		// indicator starts flush left.
		mOffset = (screenW / 2 - mBitmapWidth) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(mOffset, 0);
		slingImg.setImageMatrix(matrix);
	}

	private void initView() {
		mBendiListView = (ListView) findViewById(R.id.bendi_list);
		mBendiListView.setOnItemClickListener(this);
		mSearchPromptListView=(ListView)findViewById(R.id.search_prompt_list);
		mSearchPromptListView.setOnItemClickListener(this);
		mSearchPromptLinear=(LinearLayout)findViewById(R.id.search_prompt_linear);
		mSearchPromptLinear.setOnClickListener(this);
		mEditText = (EditText) this.findViewById(R.id.search_edittext);
		mBack = (Button) this.findViewById(R.id.search_back);
		mBack.setOnClickListener(this);
		mEditText.setOnFocusChangeListener(this);
		mEditText.addTextChangedListener(this);
		mEditText.setOnEditorActionListener(this);
		mSearch_Icon = (ImageButton) findViewById(R.id.searchicon);
		mDelete_Icon = (ImageButton) findViewById(R.id.deleteicon);
		mSearch_Button = (Button) findViewById(R.id.search_button);
		mFragmentLinear = (RelativeLayout) findViewById(R.id.fragment);
		mClearSearchDataButton = (Button)findViewById(R.id.clear_cache_search_button);
		mClearSearchDataButton.setOnClickListener(this);
		mSearch_Button.setOnClickListener(this);
		mDelete_Icon.setOnClickListener(this);
		mTab_Layout = (LinearLayout) findViewById(R.id.serach_tab_ll);
		down_TextView = (TextView) findViewById(R.id.serach_tab_down);
		rise_TextView = (TextView) findViewById(R.id.serach_tab_rise);
		down_TextView.setOnClickListener(new MyOnClickListener(0));
		rise_TextView.setOnClickListener(new MyOnClickListener(1));
		// Type 1 shows the tabbed pager with a fixed-width, non-focusable search box; every other
		// type shows the back button, history list and search button, plus the clear button only
		// when history has entries.
		if (mType == 1) {
			mSearchExitLinear=(LinearLayout)findViewById(R.id.search_edittext_linear);
			mSearchExitLinear.setLayoutParams(new LinearLayout.LayoutParams((int)this.getResources().getDimension(R.dimen.search_exittext_linear_width),ViewGroup.LayoutParams.WRAP_CONTENT));
			mEditText.setFocusable(false);
			mPager = (ViewPager) findViewById(R.id.search_viewpager);
			FragmentAdapter adapter = new FragmentAdapter(mFragmentManager);
			mPager.setAdapter(adapter);
			mPager.setOnPageChangeListener(onPageChangeListener);
		} else {
			mTab_Layout.setVisibility(View.GONE);
			mBack.setVisibility(View.VISIBLE);
			mKeyArrayList = mSearchManage.queryList();
			if(mKeyArrayList!=null&&mKeyArrayList.size()>0){
				mClearSearchDataButton.setVisibility(View.VISIBLE);
			}else{
				mClearSearchDataButton.setVisibility(View.GONE);
			}
			mSearch_Button.setVisibility(View.VISIBLE);
			mBendiListView.setVisibility(View.VISIBLE);
		}
		InitImageView();
		
		// Positions the indicator at the current tab (0 at start) with no visible movement, and
		// sets the initial tab colours.
		titleImageTranslate(mCurrIndex);
		mLocalKeyWordAdapter = new LocalKeyWordAdapter();
		mBendiListView.setAdapter(mLocalKeyWordAdapter);
	}

	public void createViewEnd() {

	}

	/**
	 * Does nothing without a network connection, so offline typing shows no suggestions; request
	 * code 16 is passed to NetworkRequest as given.
	 */
	private void getKeyData(String key) {
		if (mNetWorkManager.isNetworkConnected()) {
			final NetworkRequest request = new NetworkRequest(16);
			request.setKey(key);
			request.addObserver(new Observer() {
				@Override
				public void update(Observable observable, Object data) {
					if (data != null) {
						// A non-null result goes to the handler as what 1; a null result is
						// forwarded as what 0 only when the request reports STATUS_ERROR.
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
			mCacheService.setRequest(request);
		}
	}
	public void showSearchPromptPopup(){
		// Skips the popup when the only suggestion is the key just searched; for example, after
		// searching "chess", a reply of just ["chess"] shows nothing.
		if(mSearchPromptList.get(0).equals(mKey)&&mSearchPromptList.size()==1){
			return;
		}
		mPromptAdapter.setArrayDate(mSearchPromptList);
		mSearchPromptListView.setAdapter(mPromptAdapter);
		mSearchPromptLinear.setVisibility(View.VISIBLE);
	}
	/**
	 * Type 0 highlights the first tab and dims the second; any other value does the reverse.
	 */
	private void changeTextColor(int type) {
		if (type == 0) {
			down_TextView.setTextColor(getResources().getColor(
					R.color.dl_tab_text_colors));
			rise_TextView.setTextColor(getResources().getColor(
					R.color.dl_tab_unselect));
		} else {
			down_TextView.setTextColor(getResources().getColor(
					R.color.dl_tab_unselect));
			rise_TextView.setTextColor(getResources().getColor(
					R.color.dl_tab_text_colors));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (mType == 2) {
			setChangeDownloadProgress();
		}
		// Runs a search passed in through the intent. After setText and startSerach, mKey equals
		// the text, so later resumes do not search again.
		if (mKey != null && !mKey.equals(mEditText.getText().toString())) {
			mEditText.setText(mKey);
			startSerach();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The download manager holds the listener only while this screen is in front.
		DownloadManager.getInstance(this).setDownloadCallbackListener(null);
		MobclickAgent.onPause(this);
	}

	/* 当搜索框得到焦点时（及点击搜索框时） */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus brings back the history list and search button and hides the search icon; the
		// clear button appears only when history is non-empty.
		if (hasFocus) {
			MobclickAgent.onEvent(this, "s_search box");
			mSearch_Icon.setVisibility(View.GONE);
			mBendiListView.setVisibility(View.VISIBLE);
			mSearch_Button.setVisibility(View.VISIBLE);
			if(mKeyArrayList!=null&&mKeyArrayList.size()>0){
				mClearSearchDataButton.setVisibility(View.VISIBLE);
			}else{
				mClearSearchDataButton.setVisibility(View.GONE);
			}
		}
	}

	/* 让搜索框失去焦点 */
	public boolean back() {
		boolean backedAction = false;
		if (mEditText.isFocused()) {
			mEditText.clearFocus();
			mFragmentLinear.setVisibility(View.GONE);
			mEditText.setText("");
			backedAction = true;
		}
		return backedAction;
	}
	@Override
	public void afterTextChanged(Editable s) {
		// The delete icon is visible only while the box has text.
		if (s.toString().equals("")) {
			mDelete_Icon.setVisibility(View.GONE);
		} else {
			mDelete_Icon.setVisibility(View.VISIBLE);
		}
		// Suggestions are requested only for non-empty text that differs from the last searched
		// key. An emptied box, or text set to mKey by a search, reloads history from the database
		// and hides the popup instead.
		if (!s.toString().equals("") && !s.toString().equals(mKey)) {
			getKeyData(s.toString());
		} else {
			mKeyArrayList = mSearchManage.queryList();
			if(mKeyArrayList.size()>0){
				mClearSearchDataButton.setVisibility(View.VISIBLE);
			}else{
				mClearSearchDataButton.setVisibility(View.GONE);
			}
			mLocalKeyWordAdapter.notifyDataSetInvalidated();
			mSearchPromptLinear.setVisibility(View.GONE);
		}
	}
	/**
	 * Animates the indicator from the old tab's x offset to the new one. With a 1080 px screen,
	 * one is 540 and two is 1080, so going from tab 0 to tab 1 slides from 0 to 540. mCurrIndex is
	 * updated only after the start point is chosen, because that start depends on the previous
	 * tab.
	 */
	private void titleImageTranslate(int position) {
		Animation animation = null;
		int one = mOffset * 2 + mBitmapWidth;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量
		switch (position) {

		case 0:
			if (mCurrIndex == 1) {
				animation = new TranslateAnimation(one, 0, 0, 0);
			} else if (mCurrIndex == 2) {
				animation = new TranslateAnimation(two, 0, 0, 0);
			} else if (mCurrIndex == 0) {
				animation = new TranslateAnimation(mOffset, 0, 0, 0);
			}
			break;
		case 1:
			if (mCurrIndex == 0) {
				animation = new TranslateAnimation(mOffset, one, 0, 0);
			} else if (mCurrIndex == 2) {
				animation = new TranslateAnimation(two, one, 0, 0);
			} else if (mCurrIndex == 1) {
				animation = new TranslateAnimation(one, one, 0, 0);
			}
			break;

		}
		this.mCurrIndex = position;
		changeTextColor(mCurrIndex);
		// Duration is in milliseconds.
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		slingImg.startAnimation(animation);
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Reports whether s matches the current box text; null never matches.
	 */
	public boolean equalsString(String s) {
		if (s != null) {
			return s.equals(mEditText.getText().toString());
		} else {
			return false;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean mReturn = true;
		// Enter is consumed and starts a search. Back first closes an open suggestion popup and is
		// consumed; only a second Back reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			startSerach();// 调用开始搜索的方法
		} else if(keyCode == KeyEvent.KEYCODE_BACK){
			if(mSearchPromptLinear.getVisibility()==View.VISIBLE){
				mSearchPromptLinear.setVisibility(View.GONE);
			}else{
				mReturn = super.onKeyDown(keyCode, event);
			}
		}else{
			mReturn = super.onKeyDown(keyCode, event);
		}
		return mReturn;
	}

	/* 当点击事件发生时 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_prompt_linear:
			mSearchPromptLinear.setVisibility(View.GONE);
			break;
		case R.id.clear_cache_search_button:
			// Drops the database table and clears the in-memory list so the history view empties
			// at once.
			mSearchManage.deleteTab();
			mKeyArrayList.clear();
			mLocalKeyWordAdapter.notifyDataSetInvalidated();
			mClearSearchDataButton.setVisibility(View.GONE);
			break;
		case R.id.search_back:
			finish();
			break;
		case R.id.deleteicon:
			mEditText.setText("");
			MobclickAgent.onEvent(this, "search_C");// 搜索删除按钮
			break;
		case R.id.search_button:
			MobclickAgent.onEvent(this, "search_B");// 搜索
			startSerach();
			break;
		}
	}

	/**
	 * 开始搜索的方法：用搜索框中的关键字刷新结果列表，并把关键字插入数据库
	 */
	public void startSerach() {
		String key = mEditText.getText().toString();
		// mKey is updated before anything else so afterTextChanged treats this text as already
		// searched and does not fetch suggestions for it.
		mKey=key;
		mSearchPromptLinear.setVisibility(View.GONE);
		// Moves the cursor to the end of the text, which matters when the text was set from a
		// history or suggestion item.
		mEditText.setSelection(mEditText.getText().toString().length());
		if (getCurrentFocus() != null && mInputMethodManager.isActive()) {
			mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// An empty key only shows a toast; no search is run and nothing is stored.
		if (key.equals("")) {
			DalrivikToast.make(getApplicationContext(),
					getString(R.string.null_search_prompt),
					Toast.LENGTH_SHORT);
		} else {
			mFragmentLinear.setVisibility(View.VISIBLE);
			mBendiListView.setVisibility(View.GONE);
			mListFragment.setmKey(key);
			mListFragment.refreshFragment(-1);
			// Keys already in history are not inserted again, so each key appears once.
			if (!mSearchManage.isExists(key)) {
				mSearchManage.insertSearchTextData(key);
			}
		}
	}

	/**
	 * Opens a new instance of this screen with the key as an extra; that instance runs the search
	 * in its onResume.
	 */
	public void startSerach(String key) {
		Intent intent = new Intent(this, DalrivikSearchFragmentActivity.class);
		intent.putExtra("type", DalrivikBaseActivity.TYPE_CLASS);
		intent.putExtra("key", key);
		startActivity(intent);
	}

	/* listview项点击事件 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.bendi_list:
			// Both lists copy the tapped entry into the box and search; setting the text first
			// means startSerach reads the chosen key.
			mKey=mKeyArrayList.get(position);
			mEditText.setText(mKey);
			startSerach();
			break;
		case R.id.search_prompt_list:
			mKey=mSearchPromptList.get(position);
			mEditText.setText(mKey);
			mSearchPromptLinear.setVisibility(View.GONE);
			startSerach();
			break;
		}
	}

	/**
	 * Lists history keys from mKeyArrayList, each with the history icon; a null list counts as
	 * empty.
	 */
	class LocalKeyWordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mKeyArrayList == null ? 0 : mKeyArrayList.size();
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
			KeyItems keyItems = null;
			// Reuses a recycled row only when its tag holds a KeyItems; otherwise it inflates
			// search_list_keyword and looks up the row's views.
			if (convertView != null && convertView.getTag() instanceof KeyItems) {
				keyItems = (KeyItems) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(
						DalrivikSearchFragmentActivity.this).inflate(
						R.layout.search_list_keyword, null);
				keyItems = new KeyItems();
				keyItems.icon = ((ImageView) convertView
						.findViewById(R.id.key_icon));
				keyItems.textView = ((TextView) convertView
						.findViewById(R.id.key_text));
				keyItems.icontext = ((TextView) convertView
						.findViewById(R.id.key_icon_text));
			}
			keyItems.textView.setText(mKeyArrayList.get(position));
			keyItems.icon.setImageResource(R.drawable.history);
			return convertView;
		}
	}
	class KeyItems {
		ImageView icon;
		TextView textView;
		TextView icontext;
	}
	/* 点击标签切换页卡 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};
	ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {

			// Asks every existing fragment to retry its network load, moves the indicator and
			// recolours the tabs for the new page.
			resume();
			titleImageTranslate(position);
			mKeywordFragment.networkRetry();
			mGamesFragment.networkRetry();
			changeTextColor(position);
		}
	};

	/**
	 * Serves two pages: position 0 is the games fragment and every other position is the keyword
	 * fragment, both created in createFragment.
	 */
	class FragmentAdapter extends FragmentStatePagerAdapter {

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
		}

		@Override
		public Fragment getItem(int position) {
			DalrivikBaseFragment fragment = null;
			switch (position) {
			case 0:
				fragment = mGamesFragment;
				break;
			default:
				fragment = mKeywordFragment;
				break;
			}
			return fragment;
		}

	}

	@Override
	public boolean onEditorAction(TextView v,int actionId, KeyEvent event) {
			// Starts a search on the keyboard's search action or on any key-down event delivered
			// here; returning false lets the default editor handling go on.
			if (actionId == EditorInfo.IME_ACTION_SEARCH
					|| (event != null
							&& event.getAction() == KeyEvent.ACTION_DOWN)) {
				/* 隐藏软键盘 */
				startSerach();

			}
			return false;
	}
	/**
	 * Retries loading in whichever fragments this mode created; the null checks are needed because
	 * each mode creates only some of them.
	 */
	public void resume() {
		if (mGamesFragment != null) {
			mGamesFragment.networkRetry();
		}
		if (mKeywordFragment != null) {
			mKeywordFragment.networkRetry();
		}
		if (mListFragment != null) {
			mListFragment.networkRetry();
		}
	}

	public void pause() {
	}

	/**
	 * Progress is forwarded only in type 2, the only mode with a list fragment; precent is passed
	 * through unchanged.
	 */
	public void onDownloadProgressChange(long gid, int precent) {
		if(mListFragment!=null){
			mListFragment.onDownloadProgressChange(gid, precent);
		}
	}

	public void onDownloadOrInstallProgressChange(long appId,int status,int progress){
		
	}
}
