/*
 * Binds GameItems to download-list rows. Each row has an icon, a name, a progress bar, a status
 * text, an action button whose look depends on the item's status, a selection checkbox and an
 * expandable delete area. Each listener finds its item from a view tag: child views carry the
 * position and the row view carries the game id, so a row can be found again with
 * findViewWithTag(id). Actions go to the single DownloadManager held in the static mManager:
 * start, pause, install, open, add and delete. idPosition maps ids to indexes for setStatus and
 * for expanding rows. When isFinishDLView is set, binding re-queries each item's status from
 * DownloadService and setStatus is allowed to change items.
 */
package com.dalrivik.gamecenter.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dalrivik.gamecenter.R;
import com.dalrivik.gamecenter.DalrivikDownloadActivity;
import com.dalrivik.gamecenter.data.GameItem;
import com.dalrivik.gamecenter.service.DownloadService;
import com.dalrivik.gamecenter.util.DownloadManager;
import com.dalrivik.gamecenter.util.LogUtil;
import com.dalrivik.gamecenter.util.NetWorkManager;
import com.dalrivik.gamecenter.util.DalrivikPrefences;
import com.dalrivik.gamecenter.util.Utils;
import com.dalrivik.gamecenter.widget.SimpleDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadListViewAdapter extends BaseAdapter {
														
	private DalrivikDownloadActivity mActivity;
	private LayoutInflater mLayoutInflater;
	private ArrayList<GameItem> dataList;
	/**
	 * Maps game id to index in dataList. Only fixIdPosition rewrites it; the delete touch calls it.
	 * remove() leaves it unchanged, and its caller rebuilds it.
	 */
	private HashMap<Long, Integer> idPosition = new HashMap<Long, Integer>();

	private boolean mScroll = true;
	/**
	 * Static, so every instance shares one manager. It is created from the application context by
	 * the first constructor call and reused after that.
	 */
	private static DownloadManager mManager;
	/**
	 * Static and built once, on the first bind of a UNDOWNLOAD row, with the colour from that
	 * activity's resources. Later binds reuse the same span.
	 */
	private static SpannableStringBuilder noFileTextstyle;
	private SimpleDialog mAlertDialog;
	private ListView listView;
	/**
	 * Index of the row whose expand area is open, or -1 when none is open. Deleting a row resets
	 * it because the indexes shift.
	 */
	private int holdPosition = -1;
	/**
	 * Enables the per-bind status query in fillData and the status updates in setStatus.
	 */
	private boolean isFinishDLView;
	public ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Created lazily on the first call to start().
	 */
	private NetWorkManager mNetWorkManager;

	/** 按钮点击：根据当前状态开始、暂停、安装或打开 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Repeated clicks that come too fast are ignored.
			if (!Utils.isFastDoubleClick()) {
				TextView status = null;
				TextView statusView = null;
				View progressView = null;
				// The same listener is set on both the button and its container. findViewById on
				// the button itself returns the button, so the lookup works for either view.
				ImageButton btn = (ImageButton) view.findViewById(R.id.dl_app_btn);
				// The position comes from the tag that fillData put on the button.
				int position = (Integer) btn.getTag();
				GameItem item = dataList.get(position);
				DownloadService dlService = mManager.getDlservice();
				if(dlService != null) {
					// Refreshes the item's status from the service before the switch reads it.
					dlService.queryStatus(item);
				}
				long id = item.getId();
				// The row is found by its game-id tag. status, statusView and progressView are set
				// only when that row is currently attached to the list.
				View newView = listView.findViewWithTag(id);
				if (newView != null) {
					status = (TextView) newView.findViewById(R.id.dl_app_status);
					statusView = (TextView) newView.findViewById(R.id.dl_app_btn_tip);
					progressView = newView.findViewById(R.id.dl_layout_progress);
				}
				if(dlService != null) {
					DownloadService.DLThread thread = dlService.getWorkThread();
					// When the service's work thread is handling this item, the status of the
					// thread's own item is copied in.
					if(thread != null && thread.getId() == item.getId()) {
						item.setAppStatus(thread.getmItem().getAppStatus());
					}
				}
				LogUtil.w("onclik:" + item.getGameName() + "=====================>\tstatus=" + item.getAppStatus());
				// Paused, error and background-paused items start. WAIT and DOWNLOADING items
				// pause. FINISH and UNINSTALL items install, INSTALLED items open, and UNDOWNLOAD
				// items are added again and the activity reloads. The row is changed only when the
				// manager call returns true.
				switch (item.getAppStatus()) {
				case DownloadManager.PAUSE:
				case DownloadManager.ERR:
				case DownloadManager.BG_PAUSE:
					// start() returns false while a mobile-data confirmation dialog is showing. In
					// that case the row is left unchanged here, and the confirmed result arrives
					// later by broadcast.
					if (start(id)) {
						status.setText(R.string.dl_wait);
						status.setVisibility(View.VISIBLE);
						btn.setBackgroundResource(R.drawable.dl_pause);
						statusView.setText(R.string.dl_pause);
					}
					break;
				case DownloadManager.WAIT:
					if (mManager.pause(id)) {
						status.setText(R.string.dl_notifi_pause);
						status.setVisibility(View.VISIBLE);
						progressView.setVisibility(View.VISIBLE);
						btn.setBackgroundResource(R.drawable.dl_start);
						statusView.setText(R.string.dl_start);
					}
					break;
				case DownloadManager.DOWNLOADING:
						if (mManager.pause(id)) {
							btn.setBackgroundResource(R.drawable.dl_start);
							statusView.setText(R.string.dl_start);
						}
					break;
				case DownloadManager.FINISH:
					progressView.setVisibility(View.GONE);
					mManager.install(item);
					break;
				case DownloadManager.INSTALLED:
					mManager.open(item);
					break;
				case DownloadManager.UNINSTALL:
					progressView.setVisibility(View.GONE);
					mManager.install(item);
					break;
				case DownloadManager.UNDOWNLOAD:
					mManager.add(item);
					mActivity.reloadData();
					break;
				case DownloadManager.INSTALL_WAIT:
					status.setVisibility(View.VISIBLE);
					status.setText("等待中");
					btn.setBackgroundResource(R.drawable.dl_install);
					statusView.setText(R.string.dl_installing);
					progressView.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		}
	};

	/** 勾选 */
	public View.OnClickListener mOnSelectClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			CheckBox cb = (CheckBox) view.findViewById(R.id.dl_app_check);
			// The click lands on the enclosing view, so the checkbox is toggled by hand before its
			// new state is read.
			cb.setChecked(!cb.isChecked());
			int position = (Integer) cb.getTag();
			boolean selected = cb.isChecked();
			LogUtil.d("onCheckedChanged: " + position);
			GameItem item = dataList.get(position);
			item.setSelect(selected);
			mActivity.onSelect(item.getId(), selected);
		}
	};
	/** 展开选项 */
	private View.OnClickListener mExpanViewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			View expanView = view.findViewById(R.id.dl_item_expan_view);
			// The tag is the game id that fillData put on the row view. getPosition turns it into
			// an index through idPosition.
			long id = (Long) view.getTag();
			int pos = getPosition(id);
			GameItem item = dataList.get(pos);
			if (expanView.getVisibility() == View.VISIBLE) {
				expanView.setVisibility(View.GONE);
				item.setShowExpan(false);
				holdPosition = -1;
			} else {
				// Keeps only one row expanded at a time. The row opened before is collapsed in its
				// GameItem, and on screen too if it is attached.
				if (holdPosition >= 0) {
					GameItem gItem = dataList.get(holdPosition);
					gItem.setShowExpan(false);
					View v = listView.findViewWithTag(gItem.getId());
					if (v != null) {
						v.findViewById(R.id.dl_item_expan_view).setVisibility(View.GONE);
					}
				}
				expanView.setVisibility(View.VISIBLE);
				item.setShowExpan(true);
				holdPosition = pos;
			}
		}
	};

	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The tag is the position fillData put on the expand view. The size check skips
			// positions that are out of date for the current list.
			int position = (Integer) v.getTag();
			if (position < dataList.size()) {
				long id = dataList.get(position).getId();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					LogUtil.i("onTouch:down:" + id);
					v.setBackgroundResource(R.drawable.dl_del_bg_pressed);
					break;
				case MotionEvent.ACTION_UP:
					LogUtil.i("onTouch:up:" + id);
					v.setBackgroundResource(R.drawable.dl_del_bg);
					// Order: delete in the manager, drop the id from the activity's selection,
					// remove the row, rebuild idPosition so later indexes move down by one, clear
					// holdPosition, then redraw.
					mManager.delete(id);
					mActivity.deleteSelect(id);
					dataList.remove(position);
					fixIdPosition();
					holdPosition = -1;
					notifyDataSetChanged();
					break;
				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_CANCEL:
					LogUtil.i("onTouch:outside:" + id);
					v.setBackgroundResource(R.drawable.dl_del_bg);
					break;
				default:
					break;
				}
			}
			// Returns true, so every touch on the expand view is consumed.
			return true;
		}

	};
	
	private DialogInterface.OnClickListener cancleDialog = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			mAlertDialog.dismiss();
		}
	};
	
	/**
	 * Uses the default image for the placeholder, for an empty URI and on failure. Images are
	 * cached in memory and on disk and shown with a corner radius of 0.
	 */
	public DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.img_default).showImageForEmptyUri(R.drawable.img_default).showImageOnFail(R.drawable.img_default).cacheInMemory().cacheOnDisc()
			.displayer(new RoundedBitmapDisplayer(0)).build();
	
	public DownloadListViewAdapter(DalrivikDownloadActivity context, ListView listview, boolean isFinishView) {
		isFinishDLView = isFinishView;
		listView = listview;
		mActivity = context;
		mLayoutInflater = LayoutInflater.from(context.getApplicationContext());
		if (mManager == null) {
			mManager = DownloadManager.getInstance(context.getApplicationContext());
		}
		// dataList is still null at this point, so this creates an empty list and getCount works
		// before any data arrives.
		setList(null);
	}

	public void setList(ArrayList<GameItem> list) {
		// A non-null list is used by reference, not copied, and the id index is rebuilt from it. A
		// null argument clears the current list in place.
		if (list != null) {
			dataList = list;
			fixIdPosition();
		} else if (dataList != null) {
			dataList.clear();
		} else {
			dataList = new ArrayList<GameItem>();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < 0 || position >= dataList.size()) {
			return null;
		} else {
			return dataList.get(position);
		}
	}

	public void remove(GameItem item) {
		dataList.remove(item);
		notifyDataSetChanged();
	}

	/**
	 * Example: ids [7, 9, 12] map to {7→0, 9→1, 12→2}. After index 1 is removed and the index is
	 * rebuilt, the map is {7→0, 12→1}. If an id appears twice, its later index wins.
	 */
	public void fixIdPosition() {
		synchronized (idPosition) {
			idPosition.clear();
			for (int i = 0; i < dataList.size(); i++) {
				idPosition.put(dataList.get(i).getId(), i);
			}
		}
	}

	@Override
	public long getItemId(int position) {
		return dataList.get(position).getId();
	}

	public void setScoll(boolean s) {
		mScroll = s;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder mHolder;
		// Listeners are attached only when a row is inflated. Data that changes per row goes
		// through tags set in fillData.
		if (view == null) {
			/* Initialize holder. */
			mHolder = new ViewHolder();
			view = mLayoutInflater.inflate(R.layout.item_download, null);
			mHolder.mainView = view;

			mHolder.selectView = view.findViewById(R.id.dl_app_check_view);
			mHolder.selectCB = (CheckBox) view.findViewById(R.id.dl_app_check);
			mHolder.selectView.setOnClickListener(mOnSelectClickListener);

			mHolder.iconIV = (ImageView) view.findViewById(R.id.dl_app_icon);
			mHolder.nameTV = (TextView) view.findViewById(R.id.dl_app_name);

			mHolder.progressView = view.findViewById(R.id.dl_layout_progress);
			mHolder.progressPB = (ProgressBar) view.findViewById(R.id.dl_app_progress);
			// Progress values are percentages, so the maximum is 100.
			mHolder.progressPB.setMax(100);
			mHolder.progressTV = (TextView) view.findViewById(R.id.dl_app_precent);
			
			mHolder.statusTV = (TextView) view.findViewById(R.id.dl_app_status);

			mHolder.buttonView = view.findViewById(R.id.dl_app_btn_view);
			mHolder.button = (ImageButton) view.findViewById(R.id.dl_app_btn);
			mHolder.button.setOnClickListener(mOnClickListener);
			mHolder.buttonView.setOnClickListener(mOnClickListener);
			mHolder.tipTV = (TextView) view.findViewById(R.id.dl_app_btn_tip);

			mHolder.expanView = view.findViewById(R.id.dl_item_expan_view);
			mHolder.delBtn = (ImageButton) view.findViewById(R.id.dl_app_del_btn);
			mHolder.expanView.setOnTouchListener(mOnTouchListener);

			// The holder is stored under a keyed tag, which leaves the row's plain tag free for
			// the game id that findViewWithTag searches.
			view.setTag(R.id.listview, mHolder);
			// Clicking the row toggles its expand area.
			view.setOnClickListener(mExpanViewOnClickListener);
		} else {
			mHolder = (ViewHolder) view.getTag(R.id.listview);
		}
		fillData(mHolder, position);

		return view;
	}

	/**
	 * copy data item info holder object.
	 * 
	 * @param mHolder
	 * @param position
	 */
	private void fillData(ViewHolder mHolder, int position) {

		GameItem info = dataList.get(position);
		if (isFinishDLView) {
			LogUtil.e("===========================111111111111111isFinishDLView = " + isFinishDLView);
			DownloadService dlsService = mManager.getDlservice();
			if(dlsService != null) {
				// In the finished-download view, each bind fetches the item's current status from
				// the service.
				dlsService.queryStatus(info);
			}
		}
		// The row view is tagged with the id, and the checkbox and expand view with the position,
		// so each listener can find its item.
		mHolder.mainView.setTag(info.getId());
		/* Fill select status. */
		mHolder.selectCB.setChecked(info.isSelect());
		mHolder.selectCB.setTag(position);
		mHolder.expanView.setTag(position);
		mHolder.expanView.setVisibility(info.isShowExpan() ? View.VISIBLE : View.GONE);

		/* Fill icon image. */
		mImageLoader.displayImage(info.getGameImg(), mHolder.iconIV, mImageOptions);

		/* Fill app name. */
		mHolder.nameTV.setText(info.getGameName());

		/* Fill progress status and progress. */
		mHolder.progressPB.setMax(100);
		mHolder.progressPB.setProgress(info.getFileDownPrecent());
		mHolder.progressTV.setText(info.getFileDownPrecent() + "%"); 

		LogUtil.w("fillData:" + info.getGameName() + "	" + info.getAppStatus() + " size:"+ info.getFileSize());

		// Sets the default visibility: at 100% or more the progress is hidden and the status
		// shown, otherwise the reverse. Several cases below override this.
		if(info.getFileDownPrecent() >= 100) {
			mHolder.progressView.setVisibility(View.GONE);
			mHolder.statusTV.setVisibility(View.VISIBLE);
		} else {
			mHolder.progressView.setVisibility(View.VISIBLE);
			mHolder.statusTV.setVisibility(View.GONE);
		}
		
		LogUtil.e("-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=>>> status = " + info.getAppStatus());
		switch (info.getAppStatus()) {
		case DownloadManager.ERR:
		case DownloadManager.BG_PAUSE:
			mHolder.button.setBackgroundResource(R.drawable.dl_start);
			mHolder.tipTV.setText(R.string.retry);
			mHolder.statusTV.setText(R.string.dl_notifi_pause);
			mHolder.statusTV.setVisibility(View.VISIBLE);
			break;
		case DownloadManager.DOWNLOADING:
			mHolder.button.setBackgroundResource(R.drawable.dl_pause);
			mHolder.tipTV.setText(R.string.dl_pause);
			mHolder.progressView.setVisibility(View.VISIBLE);
			mHolder.statusTV.setVisibility(View.GONE);
			break;
		case DownloadManager.WAIT:
			LogUtil.i("dlva", "wait:\t" + info.getGameName() + "\t" + mHolder.progressView + ":" + mHolder.statusTV);
			mHolder.statusTV.setText(R.string.dl_wait);
			mHolder.statusTV.setVisibility(View.VISIBLE);
			mHolder.progressView.setVisibility(View.VISIBLE);
			mHolder.button.setBackgroundResource(R.drawable.dl_pause);
			mHolder.tipTV.setText(R.string.dl_pause);
			break;
		case DownloadManager.PAUSE:
			mHolder.statusTV.setText(R.string.dl_notifi_pause);
			mHolder.statusTV.setVisibility(View.VISIBLE);
			mHolder.button.setBackgroundResource(R.drawable.dl_start);
			mHolder.tipTV.setText(R.string.dl_start);
			break;
		case DownloadManager.FINISH:
		// FINISH and UNINSTALL share the install button. Status text visibility is left to the
		// percentage rule above.
		case DownloadManager.UNINSTALL:
			mHolder.statusTV.setText(R.string.dl_uninstalled);
			mHolder.button.setBackgroundResource(R.drawable.dl_install);
			mHolder.tipTV.setText(R.string.dl_install);
			break;
		case DownloadManager.INSTALL_UNPACKING:
			mHolder.progressPB.setMax(100);
			// For INSTALL_UNPACKING the same bar shows the install percentage instead of the download
			// percentage.
			mHolder.progressPB.setProgress(info.getInstallPrecent());
			mHolder.progressTV.setText(info.getInstallPrecent() + "%");
			mHolder.statusTV.setVisibility(View.VISIBLE);
			mHolder.statusTV.setText("解包中");
			mHolder.button.setBackgroundResource(R.drawable.dl_install);
			mHolder.tipTV.setText(R.string.dl_installing);
			mHolder.progressView.setVisibility(View.VISIBLE);
			break;
		case DownloadManager.INSTALL_WAIT:
			mHolder.statusTV.setVisibility(View.VISIBLE);
			mHolder.statusTV.setText("等待中");
			mHolder.button.setBackgroundResource(R.drawable.dl_install);
			mHolder.tipTV.setText(R.string.dl_installing);
			mHolder.progressView.setVisibility(View.GONE);
			break;
		case DownloadManager.INSTALLED:
			mHolder.button.setBackgroundResource(R.drawable.dl_open);
			mHolder.tipTV.setText(R.string.dl_open);
			mHolder.statusTV.setText(R.string.dl_installed);
			break;
		case DownloadManager.INSTALL_PREPARE:
			mHolder.statusTV.setVisibility(View.VISIBLE);
			mHolder.statusTV.setText("准备中");
			mHolder.button.setBackgroundResource(R.drawable.dl_install);
			mHolder.tipTV.setText(R.string.dl_installing);
			mHolder.progressView.setVisibility(View.GONE);
			break;
		case DownloadManager.INSTALLING:
			mHolder.statusTV.setVisibility(View.VISIBLE);
			mHolder.statusTV.setText(R.string.dl_installing);
			mHolder.button.setBackgroundResource(R.drawable.dl_install);
			mHolder.tipTV.setText(R.string.dl_installing);
			mHolder.progressView.setVisibility(View.VISIBLE);
			break;
		case DownloadManager.UNDOWNLOAD:
			mHolder.tipTV.setText(R.string.dl_redownload);
			mHolder.button.setBackgroundResource(R.drawable.dl_redownload);
			// noFileTextstyle is built only on the first bind in this state.
			if (noFileTextstyle == null) {
				noFileTextstyle = new SpannableStringBuilder(mActivity.getResources().getString(R.string.dl_no_file_msg));
				noFileTextstyle.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.dl_text_redownload)), 0, noFileTextstyle.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			mHolder.statusTV.setText(noFileTextstyle);
			mHolder.statusTV.setVisibility(View.VISIBLE);
			mHolder.progressView.setVisibility(View.GONE);
			break;
		default:
			// Any other status shows only the "err" tip. The button and status views keep their
			// earlier settings.
			mHolder.tipTV.setText("err");
			break;
		}
		// Set after the switch. The click listener reads the button's tag to find the item.
		mHolder.button.setTag(position);
		mHolder.delBtn.setTag(position);
		// A file size below 1 makes the manager fetch the item's download data.
		if (info.getFileSize() < 1) {
			mManager.getDownloadData(info);
		}
	}

	/**
	 * Updates each item's flag and tells the activity about each one, then redraws once.
	 */
	public void selectAll(boolean select) {
		if (dataList != null) {
			for (int i = 0; i < dataList.size(); i++) {
				GameItem item = dataList.get(i);
				item.setSelect(select);
				mActivity.onSelect(item.getId(), select);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Has an effect only in the finished-download view. The index comes from idPosition under its
	 * lock. The size check skips stale indexes: for example, after remove() shrinks a 3-item list
	 * to 2 and before the index is rebuilt, a stored index of 2 is ignored.
	 */
	public void setStatus(long gid, int status) {
		if (isFinishDLView) {
			Integer pos;
			synchronized (idPosition) {
				pos = idPosition.get(gid);
			}
			if (pos != null && pos < dataList.size()) {
				GameItem item = dataList.get(pos);
				if (item != null) {
					item.setAppStatus(status);
				}
			}
		}
	}

	/**
	 * Returns -1 when the id is not in the index.
	 */
	public int getPosition(long id) {
		if (idPosition != null) {
			synchronized (idPosition) {
				Integer position = idPosition.get(id);
				if (position != null)
					return position;
			}
		}
		return -1;
	}
	
	/**
	 * Returns true only when mManager.start was called directly and succeeded. That happens on
	 * Wi-Fi, or on mobile data when getG23Notify is false. Otherwise a dialog is shown and the
	 * method returns false. Any dialog already open is cancelled first.
	 */
	public boolean start(final long id) {
		boolean started = false;
		if(mAlertDialog != null) {
			mAlertDialog.cancel();
		}
		if(mNetWorkManager == null) {
			mNetWorkManager = new NetWorkManager(mActivity);
		}
		if (mNetWorkManager.isWifiConnected()) {
			started = mManager.start(id);
		} else if (mNetWorkManager.isMobileConnected()) {
			// When getG23Notify is true, the user must confirm before a download starts on mobile
			// data.
			if (DalrivikPrefences.getG23Notify(mActivity)) {
				mAlertDialog = new SimpleDialog.Builder(mActivity).setTitle(R.string.download_tip).setMessage(R.string.mobile_msg)
						.setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
		
								Intent intent = new Intent();
								intent.setAction(DownloadManager.THREAD_STATUS_CHANGE_ACTION);
								intent.putExtra(DownloadManager.INTENT_EXTERA_ID, id);
								// The confirmed start is reported by broadcast, since start() has
								// already returned: WAIT on success, PAUSE otherwise.
								intent.putExtra(DownloadManager.INTENT_EXTERA_STATUS, mManager.start(id) ? DownloadManager.WAIT : DownloadManager.PAUSE);
								mActivity.sendBroadcast(intent);
								mAlertDialog.dismiss();
							}
						}).setNegativeButton(mActivity.getString(R.string.cancel), cancleDialog).create();
				mAlertDialog.show();
			} else {
				started = mManager.start(id);
			}
		} else {
			mAlertDialog = new SimpleDialog.Builder(mActivity).setTitle(mActivity.getString(R.string.download_tip)).setMessage(R.string.un_network)
					.setPositiveButton(mActivity.getString(R.string.setting_title), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// With no network, the positive button opens the system Wi-Fi
							// settings.
							Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
							mActivity.startActivity(wifiSettingsIntent);
							mAlertDialog.dismiss();
						}
					}).setNegativeButton(mActivity.getString(R.string.cancel), cancleDialog).create();
			mAlertDialog.show();
			LogUtil.e("this is no net status! wifi:" + mNetWorkManager.isWifiConnected() + "	mobile:" + mNetWorkManager.isMobileConnected() + "	onlyWifi:" + DalrivikPrefences.getOnlyWifi(mActivity));
		}
		
		return started;
	}

	/**
	 * Holds one row's child views. getView stores it under the R.id.listview tag key.
	 */
	class ViewHolder {
		View mainView;
		View selectView;
		CheckBox selectCB;
		ImageView iconIV;
		TextView nameTV;
		View progressView;
		ProgressBar progressPB;
		TextView progressTV;
		TextView statusTV;
		View buttonView;
		ImageButton button;
		TextView tipTV;
		View expanView;
		ImageButton delBtn;
	}
}
