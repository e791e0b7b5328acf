/*
 * Renders one game as a list row and drives its download button through DownloadManager.
 * upDateView copies a GameItem's texts and progress into the child views, then uses the item's
 * status to choose whether the progress bar or the download count shows and which label the button
 * carries. buttonText and onDownloadClick map the same statuses to a label and to an action; both
 * are static so another screen can reuse them with its own item. A click acts on the item last
 * passed to upDateView, so upDateView must run before the button is used.
 */
package com.dalrivik.gamecenter.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrivik.gamecenter.R;
import com.dalrivik.gamecenter.data.GameItem;
import com.dalrivik.gamecenter.util.DownloadManager;

/**
 * A game row: icon, name, type, size and downloads, the download progress, and a button that
 * downloads, pauses, resumes, installs or opens the game by its state.
 */
public class GameItemView extends LinearLayout implements View.OnClickListener {
	private GameItem mItem;
	private ImageView mIcon;
	private TextView mName;
	private TextView mType;
	private TextView mSize;
	private TextView mDownNum;
	private ProgressBar mProgressBar;
	private Button mButton;

	public GameItemView(Context context) {
		super(context);
		// Inflated with attachToRoot true, so the layout's views become children of this row and
		// the findViewById calls below search within it.
		LayoutInflater.from(context).inflate(R.layout.dalrivik_game_item, this, true);
		mIcon = (ImageView) findViewById(R.id.gameIcon);
		mName = (TextView) findViewById(R.id.gameName);
		mType = (TextView) findViewById(R.id.gameType);
		mSize = (TextView) findViewById(R.id.gameSize);
		mDownNum = (TextView) findViewById(R.id.runGameSize);
		mProgressBar = (ProgressBar) findViewById(R.id.loadingprogressBar);
		mButton = (Button) findViewById(R.id.down_button);
		mButton.setOnClickListener(this);
	}

	public GameItem getmItem() {
		return mItem;
	}

	public ImageView getGameImageView() {
		return mIcon;
	}

	public void setProgressBar(int precent) {
		mProgressBar.setProgress(precent);
	}

	/**
	 * Keeps the item for later clicks. Example: status PAUSE counts as loading, so the bar shows
	 * the stored percent, the download count is hidden and the button reads dl_continue; status
	 * INSTALLED hides the bar, shows the count and reads dl_open.
	 */
	public void upDateView(GameItem item) {
		mItem = item;
		mName.setText(item.getGameName());
		mType.setText(item.getGameType());
		mSize.setText(item.getGameSize());
		mDownNum.setText(item.getGameDownNum());
		mProgressBar.setProgress(item.getFileDownPrecent());
		int status = item.getAppStatus();
		boolean loading = status == DownloadManager.WAIT || status == DownloadManager.DOWNLOADING
				|| status == DownloadManager.PAUSE || status == DownloadManager.BG_PAUSE
				|| status == DownloadManager.ERR;
		mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
		mDownNum.setVisibility(loading ? View.GONE : View.VISIBLE);
		mButton.setText(buttonText(status));
	}

	/**
	 * The label of the download button for a game in this state (also the detail screen's).
	 */
	public static int buttonText(int status) {
		switch (status) {
		case DownloadManager.WAIT:
		case DownloadManager.DOWNLOADING:
			return R.string.dl_pause;
		case DownloadManager.PAUSE:
		case DownloadManager.BG_PAUSE:
			return R.string.dl_continue;
		case DownloadManager.ERR:
			return R.string.retry;
		case DownloadManager.FINISH:
		case DownloadManager.UNINSTALL:
			return R.string.dl_install;
		case DownloadManager.INSTALLED:
			return R.string.dl_open;
		case DownloadManager.INSTALL_UNPACKING:
		case DownloadManager.INSTALLING:
		case DownloadManager.INSTALL_PREPARE:
		case DownloadManager.INSTALL_APK:
		case DownloadManager.INSTALL_WAIT:
			return R.string.dl_installing;
		default:
			return R.string.download;
		}
	}

	@Override
	public void onClick(View v) {
		// Only a newly queued download is redrawn here, using the WAIT status that onDownloadClick
		// set on the item; pause, resume, install and open leave the row unchanged until
		// upDateView is called again.
		if (onDownloadClick(getContext(), mItem)) {
			upDateView(mItem);
		}
	}

	/**
	 * The download button's action for the item's state (also the detail screen's): pause, resume,
	 * install, open, or add the download. True when a new download was queued.
	 */
	public static boolean onDownloadClick(Context context, GameItem mItem) {
		DownloadManager manager = DownloadManager.getInstance(context);
		switch (mItem.getAppStatus()) {
		case DownloadManager.WAIT:
		case DownloadManager.DOWNLOADING:
			manager.pause(mItem.getId());
			break;
		case DownloadManager.PAUSE:
		case DownloadManager.BG_PAUSE:
		case DownloadManager.ERR:
			manager.start(mItem.getId());
			break;
		case DownloadManager.FINISH:
		case DownloadManager.UNINSTALL:
			manager.install(mItem);
			break;
		case DownloadManager.INSTALLED:
			manager.open(mItem);
			break;
		// While installing, a click does nothing, which matches the dl_installing label.
		case DownloadManager.INSTALL_UNPACKING:
		case DownloadManager.INSTALLING:
		case DownloadManager.INSTALL_PREPARE:
		case DownloadManager.INSTALL_APK:
		case DownloadManager.INSTALL_WAIT:
			break;
		// Any status not listed above asks the manager to add the game. The item is marked WAIT
		// and true is returned only when add succeeds; otherwise the item is left as it was.
		default:
			if (manager.add(mItem)) {
				mItem.setAppStatus(DownloadManager.WAIT);
				return true;
			}
			break;
		}
		return false;
	}
}
