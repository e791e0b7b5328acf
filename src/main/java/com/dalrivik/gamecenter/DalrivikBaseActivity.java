/*
 * Provides the shared shell for the app's screens: onCreate inflates a common layout with a title
 * bar and a fragment container, wires the title buttons, and registers a receiver that keeps the
 * download-count badge in step with the download manager until onDestroy. Subclasses supply
 * refresh() and back() and place content with initFragment, then changeFragment. The hardware menu
 * key opens a popup menu that is built on first use. The back key is routed to back() only for
 * TYPE_HOME screens. It also offers an exit dialog that either sends the app to the home screen or
 * stops downloads and posts an exit request, an about dialog and a door-opening animation.
 */
package com.dalrivik.gamecenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalrivik.gamecenter.adapter.Menu_Adapter;
import com.dalrivik.gamecenter.data.Constants;
import com.dalrivik.gamecenter.online.DataCacheService;
import com.dalrivik.gamecenter.online.NetworkRequest;
import com.dalrivik.gamecenter.util.CommonUtil;
import com.dalrivik.gamecenter.util.DownloadManager;
import com.dalrivik.gamecenter.widget.MenuListView;
import com.dalrivik.gamecenter.widget.SimpleDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;

public abstract class DalrivikBaseActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Only TYPE_HOME changes behaviour: dispatchKeyEvent then hands back-key presses to back()
	 * instead of the framework.
	 */
	public static final int TYPE_HOME = 1;
	public static final int TYPE_CLASS = 2;

	public TabHost mHost;
	public TextView mTitleView;
	public TextView mTitleNameView;
	public ImageView mDownloadButton;
	public ToggleButton mSettingsButton;
	public Button mBackButton;
	public Context mContext;
	public FragmentManager mManager;

	private RelativeLayout mTitleLayout;
	private LinearLayout mFrameRelativeLayout;

	/**
	 * Defaults to TYPE_CLASS, so the back key keeps its normal handling unless a subclass calls
	 * setmType(TYPE_HOME).
	 */
	private int mType = TYPE_CLASS;

	private PopupWindow mMenuPopupWindow;
	private SimpleDialog mAlertDialog;
	private Dialog mAboutDialog;

	public TextView mDownNum;

	/**
	 * The value is read on every back-key down, so it takes effect from the next press.
	 */
	public void setmType(int mType) {
		this.mType = mType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_activity);
		// initView must run after setContentView so findViewById finds the title views. mContext
		// is assigned before initCommand because the receiver reads it.
		initView();
		mContext = this;
		mManager = getSupportFragmentManager();
		initCommand();
	}

	public void initView() {
		mHost = (TabHost) findViewById(R.id.tabhost);
		mBackButton = (Button) findViewById(R.id.back_button);
		mTitleNameView = (TextView) findViewById(R.id.titel_name);
		mTitleView = (TextView) findViewById(R.id.titel);
		mDownloadButton = (ImageView) findViewById(R.id.title_download);
		mSettingsButton = (ToggleButton) findViewById(R.id.settings);
		mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		mDownNum = (TextView) findViewById(R.id.download_num);
		// The badge shows the task count when it is positive and hides otherwise: 3 tasks shows
		// "3", 0 hides it. The receiver below repeats this rule on each status change.
		if (DownloadManager.getInstance(this).getTaskNum() > 0) {
			mDownNum.setVisibility(View.VISIBLE);
			mDownNum.setText(String.valueOf(DownloadManager.getInstance(this).getTaskNum()));
		} else {
			mDownNum.setVisibility(View.GONE);
		}

		// Each tap opens search with TYPE_CLASS; the menu popup's dismissal unchecks the toggle
		// without opening it.
		mSettingsButton
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(DalrivikBaseActivity.this, "search");
						Intent intent = new Intent(DalrivikBaseActivity.this,
								DalrivikSearchFragmentActivity.class);
						intent.putExtra("type", TYPE_CLASS);
						startActivity(intent);
					}
				});
		// Routed to onClick below, which finishes the activity.
		mBackButton.setOnClickListener(this);
	}

	public void initFragment(Fragment f) {
		changeFragment(f, true);
	}

	/**
	 * The first fragment is not added to the back stack, so back does not return to an empty
	 * container. Later replacements are added, so back pops to the previous fragment.
	 */
	private void changeFragment(Fragment f, boolean init) {
		FragmentTransaction ft = mManager.beginTransaction();
		ft.replace(R.id.fragment, f);
		if (!init)
			ft.addToBackStack(null);
		ft.commit();
	}

	public void changeFragment(Fragment f) {
		changeFragment(f, false);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the back button is handled; any other view reaching this listener does nothing.
		switch (id) {
		case R.id.back_button:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		// Closes the popup so it does not stay on screen over this window while the activity is
		// paused.
		if (mMenuPopupWindow != null && mMenuPopupWindow.isShowing()) {
			mMenuPopupWindow.dismiss();
		}
		super.onPause();
	}

	private void initmMenuPopupWindow() {
		// The popup size comes from dimension resources, truncated to whole pixels.
		int poph = (int) getResources().getDimension(R.dimen.game_menu_height);
		int popw = (int) getResources().getDimension(
				R.dimen.game_menu_item_width);
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupLinearView = mLayoutInflater.inflate(R.layout.menulinear,
				null, false);
		final Menu_Adapter menu_Adapter = new Menu_Adapter(this);
		MenuListView menu_ListView = (MenuListView) popupLinearView
				.findViewById(R.id.menu_listView);
		menu_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 to 3 map to refresh, settings, feedback and about. Every click,
				// matched or not, then closes the popup.
				switch (position) {
				case 0:
					MobclickAgent.onEvent(DalrivikBaseActivity.this, "shuaxin");
					refresh();
					break;
				case 1:
					MobclickAgent.onEvent(DalrivikBaseActivity.this, "settings");
					CommonUtil.startActivity(DalrivikBaseActivity.this,
							DalrivikSettingsActivity.class);
					break;
				case 2:
					MobclickAgent
							.onEvent(DalrivikBaseActivity.this, "feedback");
					UMFeedbackService.enableNewReplyNotification(mContext,
							NotificationType.NotificationBar); // 跟用户反馈新回复通知栏提醒
					UMFeedbackService.openUmengFeedbackSDK(DalrivikBaseActivity.this);
					break;
				case 3:
					MobclickAgent.onEvent(DalrivikBaseActivity.this, "about");
					showAboutDialog();
					break;
				default:
					break;
				}
				if (mMenuPopupWindow != null && mMenuPopupWindow.isShowing()) {
					mMenuPopupWindow.dismiss();
				}
			}
		});
		menu_ListView
				.setOnKeyMenuListener(new MenuListView.onKeyMenuListener() {

					@Override
					public void onKeyMenu() {
						if (mMenuPopupWindow != null
								&& mMenuPopupWindow.isShowing()) {
							mMenuPopupWindow.dismiss();
						}
					}
				});
		menu_ListView.setAdapter(menu_Adapter);
		// The last argument makes the popup focusable so it takes key input. With the background
		// drawable set below, touches outside dismiss it.
		mMenuPopupWindow = new PopupWindow(popupLinearView, popw, poph, true);
		mMenuPopupWindow.setOutsideTouchable(true);
		mMenuPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.meau_bg));
		mMenuPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				mSettingsButton.setChecked(false);
			}
		});
	}

	/**
	 * Called from menu position 0.
	 */
	public abstract void refresh();

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_MENU:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// The popup is built on the first menu-key press and reused afterwards. Only the
				// down event is consumed; the up event goes on to the framework.
				if (mMenuPopupWindow == null) {
					initmMenuPopupWindow();
				}
				mMenuPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				return true;
			}
			break;
		case KeyEvent.KEYCODE_BACK:
			// For other types the back key falls through to the framework's default handling.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (mType == TYPE_HOME) {
					back();
					return true;
				}
			}
			break;
		default:
			break;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Called only for TYPE_HOME screens on back-key down, and that event is then consumed.
	 */
	public abstract void back();

	public void visibleBackButton() {
		mBackButton.setVisibility(View.VISIBLE);
	}

	public void goneTitleLayout() {
		mTitleLayout.setVisibility(View.GONE);
	}

	public void showTitleLayout() {
		mTitleLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Mirrors the dialog's background-download check box. It starts true and is reset to true
	 * after either button.
	 */
	boolean isCheckout = true;

	/** Stops the download service, which pauses the downloads, and hands the exit request on. */
	private void pauseAndExit() {
		DownloadManager.getInstance(mContext).stopService();
		NetworkRequest request = new NetworkRequest(Constants.TYPE_EXIT);
		DataCacheService.getServiceInstance(mContext).setRequest(request);
	}

	public void showFinshDialog() {
		// Any earlier dialog is cancelled so only one is on screen.
		if (mAlertDialog != null) {
			mAlertDialog.cancel();
		}
		mAlertDialog = new SimpleDialog.Builder(mContext)
				.setTitle(R.string.download_tip)
				.setMessage(R.string.finsh_prompt)
				.setPositiveButton(getString(R.string.pause_finsh),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Resetting the flag does not affect this button, which always
								// stops downloads and exits.
								isCheckout = true;
								pauseAndExit();
								mAlertDialog.dismiss();
							}
						})
				.setNegativeButton(getString(R.string.backstage_run),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// When checked, the home screen is brought up while downloads keep
								// running. When unchecked, the download service is stopped and an
								// exit request is handed to the data cache service.
								if (isCheckout) {
									Intent intent = new Intent(
											Intent.ACTION_MAIN);
									intent.addCategory(Intent.CATEGORY_HOME);
									startActivity(intent);
								} else {
									pauseAndExit();
								}
								isCheckout = true;
								mAlertDialog.dismiss();
							}
						})
				.setCheckBox(getString(R.string.background_download),
						new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								isCheckout = isChecked;
							}
						}).create();
		mAlertDialog.show();
	}

	/**
	 * The receiver is a field initializer, so it already exists here; this registration pairs with
	 * unregisterReceiver in onDestroy.
	 */
	private void initCommand() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(DownloadManager.THREAD_STATUS_CHANGE_ACTION);
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, // 定义内部接受类
				Intent intent) {
			String intentAction = intent.getAction();
			// The filter was built with only this action, so other intents do not arrive through
			// this registration.
			if (intentAction.equals(DownloadManager.THREAD_STATUS_CHANGE_ACTION)) {
				if (DownloadManager.getInstance(mContext).getTaskNum() > 0) {
					mDownNum.setVisibility(View.VISIBLE);
					mDownNum.setText(String.valueOf(DownloadManager.getInstance(mContext).getTaskNum()));
				} else {
					mDownNum.setVisibility(View.GONE);
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Undoes the registration made in initCommand.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	private void showAboutDialog() {
		// Built on first use and reused; the version text is set only then.
		if (mAboutDialog == null) {
			mAboutDialog = new Dialog(mContext);
			mAboutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mAboutDialog.getWindow().setBackgroundDrawableResource(
					R.drawable.dalrivik_dia_bg);
			mAboutDialog.setContentView(R.layout.about_activity);
			mAboutDialog.setCanceledOnTouchOutside(true);
			TextView version = (TextView) mAboutDialog
					.findViewById(R.id.version_text);
			Button button = (Button) mAboutDialog.findViewById(R.id.ok_button);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mAboutDialog.dismiss();
				}
			});
			// The cast holds because mContext is this activity.
			String versionName = getString(R.string.tabl_version)
					+ CommonUtil.getVersionName((Activity) mContext);
			version.setText(versionName);
		}
		mAboutDialog.show();
	}

	/**
	 * Adds two door images, each half the display width and full height, to open_layout. Each
	 * scales its width from 1 to 0 over 1000 ms after a 1000 ms delay, the left door toward its
	 * left edge (pivot 0.0) and the right toward its right edge (pivot 1.0). On a 720-pixel-wide
	 * display each door is 360 pixels wide.
	 */
	public void startOpenDoor() {
		mFrameRelativeLayout = (LinearLayout) findViewById(R.id.open_layout);
		ScaleAnimation leftOpen = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.0f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.0f);
		leftOpen.setDuration(1000);
		leftOpen.setStartOffset(1000);// 开始的时间
		ScaleAnimation rightOpen = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f,
				ScaleAnimation.RELATIVE_TO_SELF, 1.0f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.0f);
		rightOpen.setDuration(1000);
		rightOpen.setStartOffset(1000);

		final ImageView leftDoor = new ImageView(this);
		leftDoor.setLayoutParams(new ViewGroup.LayoutParams(getWindowManager()
				.getDefaultDisplay().getWidth() / 2, getWindowManager()
				.getDefaultDisplay().getHeight()));
		leftDoor.setBackgroundResource(R.drawable.open_left);
		final ImageView rightDoor = new ImageView(this);
		rightDoor.setLayoutParams(new ViewGroup.LayoutParams(getWindowManager()
				.getDefaultDisplay().getWidth() / 2, getWindowManager()
				.getDefaultDisplay().getHeight()));
		rightDoor.setBackgroundResource(R.drawable.open_right);
		rightDoor.setAnimation(rightOpen);
		leftDoor.setAnimation(leftOpen);
		leftOpen.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hiding the view keeps the door from showing again at full size once the finished
				// scale is no longer applied.
				leftDoor.setVisibility(View.GONE);
			}
		});
		rightOpen.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				rightDoor.setVisibility(View.GONE);
			}
		});
		mFrameRelativeLayout.addView(leftDoor);
		mFrameRelativeLayout.addView(rightDoor);

	}

}
