/*
 * Shows the download list as two swipeable pages, unfinished and finished, each run by its own
 * DownloadViewManager, with a coloured line that slides under the active tab. Rows report ticks
 * through onSelect and deleteSelect into one static id set. The title bar switches to a selection
 * header with the count whenever that set is non-empty. Deleting either asks first through a
 * dialog, when the stored preference says so, or goes straight to a single-thread executor running
 * DeleteThread. DeleteThread pauses and deletes each selected download, then posts messages 0, 1
 * and 2 to mHandler so the UI thread shows a wait dialog, removes rows one by one and then clears
 * the selection. Progress callbacks reach the pages only between onResume and onPause.
 */
package com.dalrivik.gamecenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrivik.gamecenter.data.GameItem;
import com.dalrivik.gamecenter.download.DownloadViewManager;
import com.dalrivik.gamecenter.interfaces.DownloadCallbackListener;
import com.dalrivik.gamecenter.util.DownloadManager;
import com.dalrivik.gamecenter.util.LogUtil;
import com.dalrivik.gamecenter.util.DalrivikPrefences;
import com.dalrivik.gamecenter.widget.SimpleDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DalrivikDownloadActivity extends Activity implements
		ViewPager.OnPageChangeListener, DownloadCallbackListener {

	public static final String TAG = "DalrivikDownloadActivity";
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
	/**
	 * These four are filled from resources in onCreate, so until an instance has been created they
	 * hold 0 or null.
	 */
	public static int textColorOpen = 0;
	public static int textColorDefault = 0;
	public static Drawable progressStatusRetry;
	public static Drawable progressStatus;
	/**
	 * Ids of the rows ticked on the current page. It is shared by every instance and cleared on
	 * page change, back press, pause, reload and after a delete.
	 */
	private static HashSet<Long> mSelectSet = new HashSet<Long>();
	private ViewPager viewPager;
	/**
	 * Half the screen width, set in initImageView; it is both the width of the tab line and the
	 * distance it slides between tabs.
	 */
	private int offset;// 动画图片偏移量
	private ImageView selectLine;// 页卡选中条
	private Bitmap bitmap;
	private DownloadViewManager unFinishManager;
	private DownloadViewManager finishManager;
	private CheckBox selectAllCB;
	private View selectAllCBView;

	private ImageButton retBtn;
	private TextView selectTitle;

	/**
	 * Built on the first call to showButton and then cleared and refilled on later calls instead
	 * of being rebuilt.
	 */
	private static SpannableStringBuilder countNumber;
	private static ForegroundColorSpan countNumberColorSpan;

	private View deleteView;
	private Button unfinishTab;
	private Button finishTab;

	private View selectView;
	private View unSelectView;
	private String mTitleFormat;

	/**
	 * Index of the visible page, 0 unfinished and 1 finished; it picks which manager select-all,
	 * onSelect and deletion act on.
	 */
	private int current = 0;

	private ExecutorService exec;

	private SimpleDialog simpleDialog;

	private String mDeleteMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The returned instance is discarded here.
		DownloadManager.getInstance(this);
		setContentView(R.layout.download_activity);
		progressStatusRetry = getResources().getDrawable(
				R.drawable.dalrivik_progressbar_style_retry);
		progressStatus = getResources().getDrawable(
				R.drawable.dalrivik_progressbar_style);
		selectView = findViewById(R.id.dl_title_select_layout);
		unSelectView = findViewById(R.id.dl_title_layout);
		mTitleFormat = getResources().getString(R.string.dl_title_select_msg);

		textColorOpen = getResources().getColor(R.color.dl_text_open);
		textColorDefault = getResources().getColor(R.color.dl_text_default);
		retBtn = (ImageButton) findViewById(R.id.dl_return);
		selectTitle = (TextView) findViewById(R.id.dl_select_title_tv);
		deleteView = findViewById(R.id.dl_delete);

		unfinishTab = (Button) findViewById(R.id.dl_tab_btn_unfinish);
		finishTab = (Button) findViewById(R.id.dl_tab_btn_finish);

		selectAllCBView = findViewById(R.id.dl_select_all_layout);
		selectAllCB = (CheckBox) findViewById(R.id.dl_select_all);
		selectAllCBView.setOnClickListener(mOnClickListener);

		unfinishTab.setOnClickListener(mOnClickListener);
		finishTab.setOnClickListener(mOnClickListener);

		retBtn.setOnClickListener(mOnClickListener);
		deleteView.setOnClickListener(mOnClickListener);

		mDeleteMessage = getResources().getString(R.string.delete_msg);

		initImageView();
		initViewPager();
		// Must follow initViewPager, because it moves viewPager, which would still be null before
		// that.
		processExtraData();

	}

	@Override
	public void onBackPressed() {
		// With a selection, back only clears it and unticks both pages; back leaves the screen
		// only when nothing is selected.
		if (DalrivikDownloadActivity.mSelectSet.size() > 0) {
			DalrivikDownloadActivity.mSelectSet.clear();
			if (unFinishManager != null) {
				unFinishManager.selectAll(false);
			}
			if (finishManager != null) {
				finishManager.selectAll(false);
			}
		} else {
			super.onBackPressed();
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dl_return:
				DalrivikDownloadActivity.this.finish();
				break;
			case R.id.dl_delete:
				// A stored true means the user still wants to confirm each delete.
				if (DalrivikPrefences.getDeleteNotify(getApplicationContext())) {
					if (simpleDialog != null) {
						simpleDialog.dismiss();
					}
					// The box starts unticked, so the dialog starts from "ask again".
					showDelDialog = true;
					// The positive button carries the cancel label and the negative the ok label,
					// each wired to the listener of the same meaning; the message shows the
					// current selection count.
					simpleDialog = new SimpleDialog.Builder(v.getContext())
							.setTitle(getString(R.string.delete_title))
							.setPositiveButton(getString(R.string.cancel),
									mDialogButtonCancel)
							.setNegativeButton(getString(R.string.ok),
									mDialogButtonOk)
							.setMessage(
									String.format(mDeleteMessage,
											DalrivikDownloadActivity.mSelectSet
													.size()))
							.setCheckBox(
									getString(R.string.no_tip_again),
									new CompoundButton.OnCheckedChangeListener() {

										@Override
										public void onCheckedChanged(
												CompoundButton buttonView,
												boolean isChecked) {
											showDelDialog = !isChecked;
										}
									}, false).create();
					simpleDialog.show();

				} else {

					// The executor is created on first use; having one thread runs repeated delete
					// requests one after another.
					if (exec == null) {
						exec = Executors.newSingleThreadExecutor();
					}
					exec.execute(new DeleteThread());
				}

				break;
			case R.id.dl_select_all_layout:
				// The click lands on the surrounding layout, so the box is flipped by hand, and
				// the new state is the inverse of the old one.
				boolean isChecked = !((CheckBox) v.findViewById(R.id.dl_select_all))
						.isChecked();
				((CheckBox) v.findViewById(R.id.dl_select_all))
						.setChecked(isChecked);
				// Unticking empties the shared set before the rows on the active page are cleared.
				if (!isChecked) {
					DalrivikDownloadActivity.mSelectSet.clear();
				}
				switch (current) {
				case 0:
					unFinishManager.selectAll(isChecked);
					break;
				case 1:
					finishManager.selectAll(isChecked);
					break;
				}
				break;
			case R.id.dl_tab_btn_unfinish:
				viewPager.setCurrentItem(0, true);
				break;
			case R.id.dl_tab_btn_finish:
				viewPager.setCurrentItem(1, true);
				break;
			}
		}
	};

	/**
	 * Inverse of the dialog's "don't ask again" box; it is written to preferences only when ok is
	 * pressed, so cancelling saves nothing.
	 */
	private boolean showDelDialog = true;

	/**
	 * Closes the dialog and drops the reference; nothing is deleted.
	 */
	private DialogInterface.OnClickListener mDialogButtonCancel = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (simpleDialog != null) {
				if (simpleDialog.isShowing()) {
					simpleDialog.dismiss();
				}
			}
			simpleDialog = null;
		}
	};

	private DialogInterface.OnClickListener mDialogButtonOk = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// If the box was ticked this stores false, and later deletes skip the dialog and go
			// straight to DeleteThread.
			DalrivikPrefences.setDeleteNotify(getApplicationContext(),
					showDelDialog);
			if (simpleDialog != null) {
				if (simpleDialog.isShowing()) {
					simpleDialog.dismiss();
				}
			}
			simpleDialog = null;

			if (exec == null) {
				exec = Executors.newSingleThreadExecutor();
			}
			exec.execute(new DeleteThread());
		}
	};

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.dl_vPager);
		ArrayList<View> viewList = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		View unfinish_view = inflater.inflate(R.layout.default_listview, null);
		View finish_view = inflater.inflate(R.layout.default_listview, null);

		// The third argument marks which list a manager shows: false for unfinished, true for
		// finished.
		unFinishManager = new DownloadViewManager(this, unfinish_view, false);
		finishManager = new DownloadViewManager(this, finish_view, true);

		viewList.add(unfinish_view);
		viewList.add(finish_view);
		viewPager.setAdapter(new DLPagerAdapter(viewList));
		// 设置一个监听器，当ViewPager中的页面改变时调用
		viewPager.setOnPageChangeListener(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadManager.THREAD_STATUS_CHANGE_ACTION);
		// Both managers listen for the thread status broadcast; onDestroy unregisters them, and
		// the two steps must stay paired.
		registerReceiver(unFinishManager, filter);
		registerReceiver(finishManager, filter);

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Selection and tab line change only on a real page switch; the buttons are refreshed and
		// current is updated on every call. The first setCurrentItem(0) finds current already 0
		// and skips the animation.
		if (current != position) {
			DalrivikDownloadActivity.mSelectSet.clear();
			if (unFinishManager != null) {
				unFinishManager.selectAll(false);
			}
			if (finishManager != null) {
				finishManager.selectAll(false);
			}
			if (unfinishTab != null && finishTab != null) {
				if (position == 0) {

					unfinishTab.setTextColor(getResources().getColor(
							R.color.dl_tab_text_colors));
					finishTab.setTextColor(getResources().getColor(
							R.color.dl_tab_unselect));

				} else {
					unfinishTab.setTextColor(getResources().getColor(
							R.color.dl_tab_unselect));
					finishTab.setTextColor(getResources().getColor(
							R.color.dl_tab_text_colors));
				}
			}

			Animation animation = null;
			switch (position) {
			case 0:
				MobclickAgent.onEvent(this, "xiazai");
				// Slides the line from the right half back to the left; with a 1080 px wide screen
				// it moves from x 540 to 0. Case 1 is the reverse, and setFillAfter keeps the line
				// where it stops.
				animation = new TranslateAnimation(offset, 0, 0, 0);
				break;
			case 1:
				MobclickAgent.onEvent(this, "wancheng");
				animation = new TranslateAnimation(0, offset, 0, 0);
				break;
			}
			animation.setFillAfter(true); // true;动画在结束后保持结束状态
			animation.setDuration(200); // 动画持续时间：0.2秒
			selectLine.startAnimation(animation);// 是用ImageView来显示动画的
		}
		showButton();
		current = position;
	}

	/**
	 * Deletes the selection synchronously on the calling thread. It runs the same
	 * pause-then-delete passes as DeleteThread, without the wait dialog or the pacing.
	 */
	private void deleteDLData() {
		DownloadManager mManager = DownloadManager
				.getInstance(getApplicationContext());
		DownloadViewManager deleteManager = current == 0 ? unFinishManager
				: finishManager;
		if (mSelectSet.size() > 0) {
			ArrayList<GameItem> list = new ArrayList<GameItem>();
			// Advancing to the next task is switched off for both passes and switched back on
			// after.
			mManager.enableRunNextTask(false);
			// An id with no row on this page is still paused but is not deleted.
			for (Long id : DalrivikDownloadActivity.mSelectSet) {
				GameItem item = deleteManager.getItem(id);
				mManager.pause(id);

				if (item != null) {
					list.add(item);
				}
			}

			for (GameItem item : list) {
				mManager.delete(item.getId());
				deleteManager.delete(item);
			}
			mManager.enableRunNextTask(true);
			deleteManager.fixIdPosition();
			DalrivikDownloadActivity.mSelectSet.clear();
			showButton();
		} else {
			LogUtil.e("should not be there: onDeleteClick");
		}
	}

	/**
	 * The scroll flags default to true and reach the lists through applyScrollListener in
	 * onResume.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL,
				true);
		pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING, true);
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}

	protected boolean pauseOnScroll = true;
	protected boolean pauseOnFling = true;

	/**
	 * Reloads both pages, drops any selection and resets the title bar.
	 */
	public void reloadData() {
		if (unFinishManager != null) {
			unFinishManager.onResume();
		}
		if (finishManager != null) {
			finishManager.onResume();
		}
		if (mSelectSet != null) {
			DalrivikDownloadActivity.mSelectSet.clear();
		}
		showButton();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("SFW", "onResumeunFinish " + unFinishManager + "finish " + finishManager);
		if (unFinishManager != null) {
			unFinishManager.onResume();
		}
		if (finishManager != null) {
			finishManager.onResume();
		}
		applyScrollListener();
		DownloadManager.getInstance(this).setDownloadCallbackListener(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets processExtraData read the new extras rather than those
		// the activity was first started with.
		setIntent(intent);

		processExtraData();
	}

	private void processExtraData() {

		Intent intent = getIntent();
		if (intent == null) {
			if (viewPager != null) {
				Log.d("SFW", "viewPage set 0");
				viewPager.setCurrentItem(0);
			}
			return;
		}

		// An int extra keyed by TAG equal to 1 opens the finished page; any other value, a missing
		// extra or a null intent opens the unfinished page.
		if (intent.getIntExtra(TAG, 0) == 1) {
			if (viewPager != null) {
				Log.d("SFW", "viewPage set 1");
				viewPager.setCurrentItem(1);
			}
		} else {
			if (viewPager != null) {
				Log.d("SFW", "viewPage set 0");
				viewPager.setCurrentItem(0);
			}
		}
	}

	private void applyScrollListener() {
		if (unFinishManager != null) {
			unFinishManager.applyScrollListener(pauseOnScroll, pauseOnFling);
		}
		if (finishManager != null) {
			finishManager.applyScrollListener(pauseOnScroll, pauseOnFling);
		}
	}

	/**
	 * Drops one id from the selection and keeps an open confirm dialog in step, closing it once
	 * nothing is left and otherwise updating the count in its message.
	 */
	public void deleteSelect(long id) {
		LogUtil.i("on deleteSelect:" + id);
		if (mSelectSet != null) {
			boolean ret = DalrivikDownloadActivity.mSelectSet.remove(id);
			LogUtil.i("on deleteSelect:" + id + "\tretVal:" + ret + "\t! "
					+ mSelectSet);
		}
		if (simpleDialog != null) {
			if (DalrivikDownloadActivity.mSelectSet.size() == 0) {
				simpleDialog.dismiss();
				simpleDialog.cancel();
			} else {
				simpleDialog.setMessage(String.format(mDeleteMessage,
						DalrivikDownloadActivity.mSelectSet.size()));
			}

		}

		showButton();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("SFW", "onPause ....");
		// The dialog is closed and the selection dropped here, so the screen comes back with
		// nothing ticked.
		if (simpleDialog != null) {
			if (simpleDialog.isShowing()) {
				simpleDialog.dismiss();
			}
		}
		if (mSelectSet != null) {
			DalrivikDownloadActivity.mSelectSet.clear();
		}
		if (unFinishManager != null) {
			unFinishManager.selectAll(false);
		}
		if (finishManager != null) {
			finishManager.selectAll(false);
		}
		// The download manager holds the listener only while this screen is in front.
		DownloadManager.getInstance(this).setDownloadCallbackListener(null);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// shutdown lets a delete that is already running finish but accepts no new ones.
		if (exec != null) {
			exec.shutdown();
		}
		if (unFinishManager != null) {
			unregisterReceiver(unFinishManager);
		}
		if (finishManager != null) {
			unregisterReceiver(finishManager);
		}
		super.onDestroy();
	}

	/**
	 * After the set changes, select-all is ticked once the selected count reaches the active
	 * page's row count. For example, 3 of 3 rows ticks it, and unticking one makes 2 < 3 and
	 * clears it.
	 */
	public void onSelect(long id, boolean selectOrUnSelet) {

		if (selectOrUnSelet) {
			DalrivikDownloadActivity.mSelectSet.add(id);
		} else {
			DalrivikDownloadActivity.mSelectSet.remove(id);
		}
		int current_size = 0;
		switch (current) {
		case 0:
			current_size = unFinishManager.getCount();
			break;
		case 1:
			current_size = finishManager.getCount();
			break;
		}

		selectAllCB.setChecked(current_size <= DalrivikDownloadActivity.mSelectSet
				.size());
		showButton();
	}

	/**
	 * A non-empty selection shows the selection header with the count, and an empty one restores
	 * the normal title.
	 */
	private void showButton() {
		if (DalrivikDownloadActivity.mSelectSet.size() > 0) {
			String selectString = String.format(mTitleFormat,
					DalrivikDownloadActivity.mSelectSet.size());
			String delString = "" + DalrivikDownloadActivity.mSelectSet.size();
			if (countNumber == null) {
				countNumber = new SpannableStringBuilder(selectString);
				countNumberColorSpan = new ForegroundColorSpan(getResources()
						.getColor(R.color.download_select_number_color));
			} else {
				countNumber.clearSpans();
				countNumber.clear();
				countNumber.append(selectString);
			}
			// Colours the digits, assuming the formatted title puts the count at index 3. A count
			// of 12 gives delString "12" and colours characters 3 to 5.
			countNumber.setSpan(countNumberColorSpan, 3,
					3 + delString.length(),
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			selectTitle.setText(countNumber);
			unSelectView.setVisibility(View.GONE);
			selectView.setVisibility(View.VISIBLE);
			LogUtil.w("show delete:" + DalrivikDownloadActivity.mSelectSet.size());
		} else {
			selectView.setVisibility(View.GONE);
			unSelectView.setVisibility(View.VISIBLE);
			LogUtil.w("dismiss delete");
		}
	}

	private void initImageView() {
		selectLine = (ImageView) findViewById(R.id.dl_select_line);
		// A single opaque pixel stretched to offset pixels wide and 1 high, which gives the tab
		// line its colour and width.
		bitmap = Bitmap.createBitmap(new int[] { Color.argb(255, 0, 160, 233) },
				1, 1, Bitmap.Config.ARGB_8888);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mDisplayWidth = dm.widthPixels;
		offset = mDisplayWidth / 2;
		bitmap = Bitmap.createScaledBitmap(bitmap, offset, bitmap.getHeight(),
				false);
		selectLine.setImageBitmap(bitmap);
	}

	/**
	 * Download progress goes only to the unfinished page, and the download-or-install callback
	 * below goes only to the finished page.
	 */
	@Override
	public void onDownloadProgressChange(long id, int progress) {

		if (unFinishManager != null) {
			unFinishManager.onDownloadProgressChange(id, progress);
		}
	}

	@Override
	public void onDownloadOrInstallProgressChange(long id, int status,
			int progress) {
		if (finishManager != null) {
			finishManager.onDownloadOrInstallProgressChange(id, status,
					progress);
		}
	}

	/**
	 * Created when the activity is built on the UI thread, so DeleteThread can use these messages
	 * to touch views. Message 0 must come first, because it picks the deleteManager that messages
	 * 1 and 2 use.
	 */
	private Handler mHandler = new Handler() {
		ProgressDialog pd;
		DownloadViewManager deleteManager = null;

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0: {

				deleteManager = current == 0 ? unFinishManager : finishManager;
				if (pd == null) {
					pd = new ProgressDialog(DalrivikDownloadActivity.this,
							R.style.DLDialog);
					pd.setCanceledOnTouchOutside(false);
				}

				pd.show();
				// Set after show so that it replaces the layout the progress dialog builds when
				// first shown.
				pd.setContentView(R.layout.wait_view);
			}
				break;
			case 1: {
				deleteManager.delete((GameItem) msg.obj);
				// The wait dialog closes early once the page is empty; otherwise it stays up until
				// message 2.
				if (deleteManager.getCount() == 0) {
					if (pd != null) {
						pd.dismiss();
					}
				}

			}
				break;
			case 2: {

				if (simpleDialog != null) {
					simpleDialog.dismiss();
					simpleDialog = null;
				}
				if (deleteManager != null) {
					deleteManager.fixIdPosition();
				}
				if (DalrivikDownloadActivity.mSelectSet != null) {
					DalrivikDownloadActivity.mSelectSet.clear();
				}
				showButton();
				if (pd != null) {
					pd.dismiss();
				}
			}

				break;

			default:
				break;
			}
		};
	};

	/**
	 * Runs on the executor thread. It reads current and the managers there, but every view change
	 * goes through mHandler.
	 */
	protected class DeleteThread implements Runnable {

		@Override
		public void run() {
			DownloadManager mManager = DownloadManager
					.getInstance(getApplicationContext());

			// A null manager is logged but not stopped, so the calls below would still be made on
			// it.
			if (mManager == null) {
				LogUtil.e("has err!!!! dowloadManger==null");
			}
			if (mSelectSet.size() > 0) {
				mManager.enableRunNextTask(false);

				DownloadViewManager deleteManager = current == 0 ? unFinishManager
						: finishManager;

				mHandler.sendEmptyMessage(0);
				LogUtil.e("===================> : 开始删除 + size = "
						+ DalrivikDownloadActivity.mSelectSet.size());
				ArrayList<GameItem> list = new ArrayList<GameItem>();
				mManager.enableRunNextTask(false);
				// A copy, since the UI thread changes the selection while this walks it.
				for (Long id : new ArrayList<Long>(DalrivikDownloadActivity.mSelectSet)) {
					GameItem item = deleteManager.getItem(id);
					mManager.pause(id);

					if (item != null) {
						list.add(item);
					}
				}

				for (GameItem item : list) {
					mManager.delete(item.getId());
					Message msg = new Message();
					msg.what = 1;
					msg.obj = item;
					LogUtil.e("===================> : 删除中 + " + item.getId()
							+ "  title = " + item.getTitle()+" ################> size = "+ list.size());
					mHandler.sendMessage(msg);
					try {
						// Paces the row removals at 600 ms each, so five items take about three
						// seconds.
						Thread.sleep(600);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				LogUtil.e("===================> : 结束删除");
				// Sent after every message 1 from this thread, so the handler finishes all the row
				// removals before the cleanup.
				mHandler.sendEmptyMessage(2);
				mManager.enableRunNextTask(true);

			} else {
				LogUtil.e("should not be there: onDeleteClick");
			}
		}
	}
}
