/*
 * Shows a ranking screen for one category, taking the category id and title from the launching
 * intent, with three list pages (down, rise, new) in a ViewPager, a sliding behind-menu, a top bar
 * and a popup menu opened by the menu key. The category id flows into the three list fragments,
 * and refresh, network-retry and download-progress calls are always sent to all three. mCurrIndex
 * keeps the selected page, the moving underline and the tab text colours in step. The download
 * listener is set in onResume and resume() and cleared in onPause, and a broadcast receiver
 * registered in onCreate and removed in onDestroy keeps the download-count badge current.
 */
package com.dalrivik.gamecenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalrivik.gamecenter.adapter.Menu_Adapter;
import com.dalrivik.gamecenter.data.Constants;
import com.dalrivik.gamecenter.fragment.MenuFragment;
import com.dalrivik.gamecenter.fragment.DalrivikListFragment;
import com.dalrivik.gamecenter.interfaces.DownloadCallbackListener;
import com.dalrivik.gamecenter.util.CommonUtil;
import com.dalrivik.gamecenter.util.DeviceInfo;
import com.dalrivik.gamecenter.util.DownloadManager;
import com.dalrivik.gamecenter.widget.MenuListView;
import com.dalrivik.gamecenter.widget.SlidingMenu;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;

public class DalrivikRankingFragmentActivity extends DalrivikSlidingActivity implements View.OnClickListener,
		DownloadCallbackListener {
	
	// ================================================================
	// Fields
	// ================================================================
	private int mCurrIndex = 0;
	/**
	 * Left inset of the underline inside its tab slot; InitImageView computes it as ((screenW / 3)
	 * - mBitmapWidth) / 2, which is 0 because mBitmapWidth is itself screenW / 3.
	 */
	private int mOffset = 0;
	/**
	 * Underline width in pixels, one third of the screen width, e.g. 360 on a 1080-pixel screen.
	 */
	private int mBitmapWidth;
	
	private fragmentAdapter adapter;
	// Private variables
	private FragmentManager mFragmentManager;
	private MenuFragment mMenuFragment;
	
	private DalrivikListFragment listFragment_Down;
	private DalrivikListFragment listFragment_Rise;
	private DalrivikListFragment listFragment_NEW;
	
	private Context mContext;
	
	
	public Button mBackButton;
	public TextView mTitleView;
	public Button mMenuButton;
    public ToggleButton mSettingsButton;
	private PopupWindow mMenuPopupWindow;
	
	public ImageView mDownloadButton;
	public TextView mTitleNameView;
	private TextView down_TextView;
	private TextView rise_TextView;
	private TextView new_TextView;
	private ImageView slingImg;
	
	private DeviceInfo mDeviceInfo;
	private DownloadManager mDownloadManager;
	private Bitmap mGuiedBitmap;
	
	private String mTitle;
	
	private Dialog mAboutDialog;
	private ViewPager mPager;
	// 分类的ID
	private int mCid = 0;
	private TextView mDownNum;
	
	// ================================================================
	// Methods
	// ================================================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The receiver and the about dialog use mContext, and showAboutDialog casts it to
		// Activity, which holds because it is this activity.
		mContext = this;
		setContentView(R.layout.ranking_activity);
		
		/** 初始Sliding Menu */
		mDeviceInfo = DeviceInfo.getDeviceInfoIstance(this);
		setBehindContentView(R.layout.frame_sliding_menu);
		mFragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		
		/**拿到传过来的  cid 和title*/
		mCid=getIntent().getIntExtra("id", 0);
		mTitle=getIntent().getStringExtra("title");
		// The menu fragment has to exist before the transaction below places it in the
		// sliding_menu container.
		createFragment();
		ft.replace(R.id.sliding_menu, mMenuFragment);
		ft.commit();
		
		initSlidingMenu();
		mDownloadManager = DownloadManager.getInstance(this);
		initView();
		initCommand();
	}
	/**
	 * Builds a new menu fragment on every call, but builds each list fragment only while its field
	 * is null. Each list gets its sort constant, a name and, as its final list id, mCid.
	 */
	private void createFragment(){
		mMenuFragment = new MenuFragment();
		if (listFragment_Down == null) {
			listFragment_Down = new DalrivikListFragment();
			listFragment_Down.setListTop(Constants.SORT_LIST_TOP_DOWN);
			listFragment_Down.setListID(0);
			listFragment_Down.setFragmentName("DOWN");
			// This second setListID call leaves mCid as the list id, replacing the 0 set a few
			// lines above.
			listFragment_Down.setListID(mCid);
		}

		if (listFragment_Rise == null) {
			listFragment_Rise = new DalrivikListFragment();
			listFragment_Rise.setListTop(Constants.SORT_LIST_TOP_RISE);
			listFragment_Rise.setListID(0);
			listFragment_Rise.setFragmentName("RISE");
			listFragment_Rise.setListID(mCid);
		}

		if (listFragment_NEW == null) {
			listFragment_NEW = new DalrivikListFragment();
			listFragment_NEW.setListTop(Constants.SORT_LIST_TOP_NEW);
			listFragment_NEW.setListID(0);
			listFragment_NEW.setFragmentName("NEW");
			listFragment_NEW.setListID(mCid);
		}
	}
	public void createViewEnd(){
		
	}
	private void initSlidingMenu(){
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidth(10);
		sm.setShadowDrawable(R.drawable.shadow);
		// The behind offset is 60% of the screen width, e.g. 648 pixels on a 1080-pixel screen.
		sm.setBehindOffset((int) (mDeviceInfo.screenWith * 0.6));
		sm.setFadeDegree(0.15f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		
	}
	


	/**
	 * Wires up the pager, top bar, tabs and underline. The underline has to be built by
	 * InitTextView before titleImageTranslate runs, and the adapter is attached last.
	 */
	public void initView() {
			mPager=(ViewPager) findViewById(R.id.viewpager);
			mPager.setOnPageChangeListener(onPageChangeListener);
			// With three pages, a limit of 2 lets ViewPager keep both other pages alive around any
			// selected one.
			mPager.setOffscreenPageLimit(2);
		/** 初始化顶部的View */
		mMenuButton = (Button) findViewById(R.id.Menu_button);
		mMenuButton.setOnClickListener(this);
		mBackButton = (Button) findViewById(R.id.ranking_back_button);
		mBackButton.setVisibility(View.VISIBLE);
		mDownNum = (TextView) findViewById(R.id.ranking_download_num);
		// The badge is shown with the current task count only when that count is positive; the
		// broadcast receiver later applies the same rule.
		if(DownloadManager.getInstance(this).getTaskNum()>0){
			mDownNum.setVisibility(View.VISIBLE);
			mDownNum.setText(String.valueOf(DownloadManager.getInstance(this).getTaskNum()));
		}else{
			mDownNum.setVisibility(View.GONE);
		}
		mTitleNameView=(TextView) findViewById(R.id.ranking_titel_name);
		mTitleView = (TextView) findViewById(R.id.ranking_titel);
		mDownloadButton = (ImageView) findViewById(R.id.ranking_download);
		mSettingsButton=(ToggleButton) findViewById(R.id.ranking_settings);
		// Each tap opens the search screen with TYPE_CLASS; the menu popup's dismissal unchecks the
		// toggle without opening it.
		mSettingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i=new Intent(DalrivikRankingFragmentActivity.this, DalrivikSearchFragmentActivity.class);
				i.putExtra("type", DalrivikBaseActivity.TYPE_CLASS);
				 startActivity(i);
				 
				}
		});
		mBackButton.setOnClickListener(this);
		
		mDownloadButton.setOnClickListener(this);
		
		mTitleNameView.setText(mTitle);
		// 初始化三个TextView
		InitTextView();
		// mCurrIndex is 0 here, so this runs the 0-to-0 case: the underline sits on the first tab
		// and that tab's colour and analytics event are applied.
		titleImageTranslate(mCurrIndex);
		adapter=new fragmentAdapter(getSupportFragmentManager());
		mPager.setAdapter(adapter);
	}
	
	
	
	
	/**初始化三个TextView*/
	private void InitTextView(){
		down_TextView = (TextView) findViewById(R.id.ranking_tab_down);
		rise_TextView = (TextView) findViewById(R.id.ranking_tab_rise);
		new_TextView = (TextView) findViewById(R.id.ranking_tab_new);
		down_TextView.setOnClickListener(new MyOnClickListener(0));
		rise_TextView.setOnClickListener(new MyOnClickListener(1));
		new_TextView.setOnClickListener(new MyOnClickListener(2));
		// InitImageView runs after the tab views are found so that the underline exists before
		// initView animates it.
		InitImageView();
	}
	/**初始化ImageView的位置*/
	private void InitImageView(){
		slingImg = (ImageView) findViewById(R.id.ranking_select_line);
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW=dm.widthPixels;
		// Each tab slot is one third of the screen, so the underline spans exactly one slot.
		mBitmapWidth = screenW / 3;
		int slingHeight=(int) getResources().getDimension(R.dimen.ranking_sling_img_height);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mBitmapWidth,slingHeight );
		// The underline sits below the title bar, with a top margin taken from dl_tab_top_margin.
		lp.addRule(RelativeLayout.BELOW, R.id.ranking_title_layout);
		lp.topMargin= getResources().getDimensionPixelSize(R.dimen.dl_tab_top_margin);
		slingImg.setLayoutParams(lp);
		mOffset = ((screenW / 3) - mBitmapWidth) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(mOffset, 0);
        slingImg.setImageMatrix(matrix);// 设置动画初始位置
	}
	/**
	 * Slides the underline from the slot of the old mCurrIndex to the slot of position, then
	 * stores position as the new index and recolours the tabs. For example, on a 1080-pixel
	 * screen, one = 0*2 + 360 = 360 and two = 720, so moving from tab 0 to tab 2 animates x from 0
	 * to 720.
	 */
	private void titleImageTranslate(int position) {
		
		int one = mOffset * 2 + mBitmapWidth;
        int two = one * 2;
        Animation animation = null;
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
		case 2:
			if (mCurrIndex == 0) {
				animation = new TranslateAnimation(mOffset, two, 0, 0);
			} else if (mCurrIndex == 1) {
				animation = new TranslateAnimation(one, two, 0, 0);
			} else if (mCurrIndex == 2) {
				animation = new TranslateAnimation(two, two, 0, 0);
			}
			break;
		}
		// The index has to be updated before changeTextColor so that the colours match the new
		// tab, and after the switch, which reads the old value.
		mCurrIndex = position;
		changeTextColor(mCurrIndex);
		// With fill-after the underline stays at its end position; without it the underline would
		// jump back to the first slot after 300 ms.
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		slingImg.startAnimation(animation);
	}
	/** 切换选中标签的文字颜色 */
	private void changeTextColor(int type) {
		switch (type) {
		case 0:
			MobclickAgent.onEvent(this, "p_most");
			down_TextView.setTextColor(getResources().getColor(R.color.dl_tab_text_colors));
			rise_TextView.setTextColor(getResources().getColor(R.color.dl_tab_unselect));
			new_TextView.setTextColor(getResources().getColor(R.color.dl_tab_unselect));
			break;
		case 1:
			MobclickAgent.onEvent(this, "p_fastest");
			down_TextView.setTextColor(getResources().getColor(R.color.dl_tab_unselect));
			rise_TextView.setTextColor(getResources().getColor(R.color.dl_tab_text_colors));
			new_TextView.setTextColor(getResources().getColor(R.color.dl_tab_unselect));
			break;
		case 2:
			MobclickAgent.onEvent(this, "p_newest");
			down_TextView.setTextColor(getResources().getColor(R.color.dl_tab_unselect));
			rise_TextView.setTextColor(getResources().getColor(R.color.dl_tab_unselect));
			new_TextView.setTextColor(getResources().getColor(R.color.dl_tab_selected));
			break;

		}
	}
	/**
	 * Maps a tab label to its page index. Selecting that page fires onPageSelected, which then
	 * moves the underline and colours.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}
		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onResume(this);
		
		// The activity becomes the download manager's progress listener again each time it comes
		// to the front.
		setChangeDownloadProgress();
	}

	@Override
	protected void onPause() {
		// An open popup menu is closed before the activity pauses.
		if(mMenuPopupWindow!=null && mMenuPopupWindow.isShowing())
			mMenuPopupWindow.dismiss();
		super.onPause();
		// The download manager holds the listener only while this screen is in front.
		mDownloadManager.setDownloadCallbackListener(null);
		MobclickAgent.onPause(this);
	}
	public void setChangeDownloadProgress() {
		mDownloadManager.setDownloadCallbackListener(this);
	}
	
	/**
	 * Stores the category id, then reloads all three lists with it.
	 */
	public void refreshFragments(int cid){
		this.mCid=cid;
		listFragment_Down.refreshFragment(cid);
		listFragment_Rise.refreshFragment(cid);
		listFragment_NEW.refreshFragment(cid);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The popup is built lazily on the first menu-key press and reused after that.
			// Returning true consumes the key.
			if (mMenuPopupWindow == null) {
				initmMenuPopupWindow();
			}
			mMenuPopupWindow.showAtLocation(mPager, Gravity.BOTTOM, 0, 0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds a focusable popup of fixed size whose list items map by position: 0 refresh, 1
	 * settings, 2 feedback, 3 about. It closes after any item tap or when the list reports a menu
	 * key, and each dismissal unchecks the settings toggle.
	 */
	private void initmMenuPopupWindow(){
		int poph = (int) getResources().getDimension(R.dimen.game_menu_height);
		int popw = (int) getResources().getDimension(R.dimen.game_menu_item_width);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupLinearView = inflater.inflate(R.layout.menulinear, null, false);
		Menu_Adapter menu_Adapter = new Menu_Adapter(this);

		MenuListView menu_ListView = (MenuListView) popupLinearView.findViewById(R.id.menu_listView);
		menu_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				switch (position) {
				case 0:
					//刷新
					MobclickAgent.onEvent(DalrivikRankingFragmentActivity.this, "shuaxin");
					refreshFragments(mCid);
					break;
				case 1:
					// 设置
					MobclickAgent.onEvent(DalrivikRankingFragmentActivity.this, "settings");
					CommonUtil.startActivity(DalrivikRankingFragmentActivity.this, DalrivikSettingsActivity.class);
					break;
				case 2:
					//反馈
					MobclickAgent.onEvent(DalrivikRankingFragmentActivity.this, "feedback");
					UMFeedbackService.enableNewReplyNotification(DalrivikRankingFragmentActivity.this, NotificationType.NotificationBar);
					UMFeedbackService.openUmengFeedbackSDK(DalrivikRankingFragmentActivity.this);
					break;
				case 3:
					//关于
					MobclickAgent.onEvent(DalrivikRankingFragmentActivity.this, "about");
					showAboutDialog();
					break;
				}
				 
				// 如果正在显示 就dismiss
				if (mMenuPopupWindow != null && mMenuPopupWindow.isShowing())
					mMenuPopupWindow.dismiss();

			}
		});
		menu_ListView.setOnKeyMenuListener(new MenuListView.onKeyMenuListener() {
			@Override
			public void onKeyMenu() {
				// 如果正在显示 就dismiss
				if (mMenuPopupWindow != null && mMenuPopupWindow.isShowing())
					mMenuPopupWindow.dismiss();
			}

		});
		menu_ListView.setAdapter(menu_Adapter);
		// The true argument makes the popup focusable, so key events reach the list and its
		// onKeyMenu handler instead of this activity.
		mMenuPopupWindow = new PopupWindow(popupLinearView, popw, poph, true);
		mMenuPopupWindow.setOutsideTouchable(true);
		mMenuPopupWindow
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.meau_bg));

		mMenuPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// 在这里使设置按钮都是没check的状态
				mSettingsButton.setChecked(false);
			}
		});
	
	}
	@Override
	public void onClick(View v) {
		// Back finishes the screen, the menu button toggles the sliding menu, and the download
		// icon opens the download screen; clicks from other ids are ignored.
		int id = v.getId();
		switch (id) {
		case R.id.ranking_back_button:
			finish();
			break;
			
		case R.id.Menu_button:
			MobclickAgent.onEvent(this, "p_fenlei");
			toggle();
			break;
		case R.id.ranking_download:
			MobclickAgent.onEvent(this, "download");
			startDownActivity();
			break;
		}
	}
	private void startDownActivity() {
		Intent i = new Intent(this, DalrivikDownloadActivity.class);
		 startActivityForResult(i, 0);
	}
	/**
	 * Returns true only when it has closed an open sliding menu, so a caller can tell whether the
	 * back action was handled.
	 */
	public boolean back() {
		boolean is = false;
		if (isMenuShowing()) {
			toggle();
			is = true;
		}
		return is;
	}

	/**
	 * The same game id and percentage go to all three lists, because the same game may appear in
	 * more than one ranking.
	 */
	@Override
	public void onDownloadProgressChange(long gid, int precent) {
		listFragment_Down.onDownloadProgressChange(gid, precent);
		listFragment_Rise.onDownloadProgressChange(gid, precent);
		listFragment_NEW.onDownloadProgressChange(gid, precent);
	}

	@Override
	public void resume() {
		setChangeDownloadProgress();
		mMenuFragment.networkRetry();
		listFragment_Down.networkRetry();
		listFragment_Rise.networkRetry();
		listFragment_NEW.networkRetry();
	}
	/**
	 * Retries loading in the three lists only, leaving the menu fragment and the download listener
	 * as they are.
	 */
	public void retryFragment(){
		listFragment_Down.networkRetry();
		listFragment_Rise.networkRetry();
		listFragment_NEW.networkRetry();
	}
	@Override
	public void onOpen() {
		// Asks the menu fragment to retry its load before the base class handles onOpen.
		mMenuFragment.networkRetry();
		super.onOpen();
	}

	@Override
	public void onDownloadOrInstallProgressChange(long gid, int status,
			int precent) {
	}
	// ================================================================
	// Command
	// ================================================================
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Other actions are ignored. Only the thread-status broadcast registered in
			// initCommand updates the download badge.
			if (action.equals(DownloadManager.THREAD_STATUS_CHANGE_ACTION)) {
				int taskNum = DownloadManager.getInstance(mContext)
						.getTaskNum();
				// 刷新下载按钮上的Task数量显示

				if (taskNum > 0) {
					mDownNum.setVisibility(View.VISIBLE);
					mDownNum.setText(String.valueOf(DownloadManager.getInstance(mContext).getTaskNum()));
				} else
					mDownNum.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * A fixed three-page adapter that returns the activity's existing list fragments rather than
	 * new ones, so calls made on the fields reach the fragments the pager shows. Any position
	 * other than 0 or 1 returns the NEW list.
	 */
	class fragmentAdapter extends FragmentStatePagerAdapter {

		public fragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Fragment getItem(int position) {
			
			Fragment fragment = null;
			
			switch (position) {
			case 0:
				fragment= listFragment_Down;
				break;
			case 1:
				fragment= listFragment_Rise;
				break;
			case 2:
			default:
				fragment= listFragment_NEW;
				break;
			}
			return fragment;		
			}
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
			
		}

	}
	
	private void initCommand() {
		IntentFilter myIntentFilter = new IntentFilter();
		// Registered once in onCreate and paired with unregisterReceiver in onDestroy.
		myIntentFilter.addAction(DownloadManager.THREAD_STATUS_CHANGE_ACTION);
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Every page change retries loading in the menu and all lists before the underline
			// moves to the new tab.
			resume();
			titleImageTranslate(position);
		};
	};
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	
	
	/**
	 * Builds the about dialog once and reuses it after that. Its version line joins the
	 * tabl_version string with the app's version name, and the OK button or a touch outside closes
	 * it.
	 */
	private void showAboutDialog(){
		if(mAboutDialog == null){
			mAboutDialog = new Dialog(mContext);
			mAboutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mAboutDialog.getWindow().setBackgroundDrawableResource(R.drawable.dalrivik_dia_bg);
			mAboutDialog.setContentView(R.layout.about_activity);
			mAboutDialog.setCanceledOnTouchOutside(true);
			TextView version = (TextView)mAboutDialog.findViewById(R.id.version_text);
			Button button = (Button)mAboutDialog.findViewById(R.id.ok_button);
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mAboutDialog.dismiss();
				}
			});
			
			String versionName = getString(R.string.tabl_version)
					+ CommonUtil.getVersionName((Activity)mContext);
			
			version.setText(versionName);
			
		}
		mAboutDialog.show();
	}
}
