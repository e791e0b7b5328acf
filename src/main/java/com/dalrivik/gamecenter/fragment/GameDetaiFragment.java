/*
 * Shows the detail page of one game. onCreate takes the GameItem from the activity's intent, opens
 * the local vote table and registers for download status broadcasts. onCreateView wires up the
 * buttons and queues the detail request with DataCacheService. The request's observer posts to
 * mHandler, and on that thread updateUI fills in the texts, screenshots, votes and download label.
 * Votes and downloads then change the shared mGameItem and redraw only their own part of the page.
 */
package com.dalrivik.gamecenter.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrivik.gamecenter.R;
import com.dalrivik.gamecenter.adapter.GameImgsAdapter;
import com.dalrivik.gamecenter.dao.VoteManage;
import com.dalrivik.gamecenter.data.Constants;
import com.dalrivik.gamecenter.data.GameItem;
import com.dalrivik.gamecenter.online.DataCacheService;
import com.dalrivik.gamecenter.online.NetworkRequest;
import com.dalrivik.gamecenter.util.DownloadManager;
import com.dalrivik.gamecenter.widget.FlingGallery;
import com.dalrivik.gamecenter.widget.GameItemView;
import com.dalrivik.gamecenter.widget.PageControlView;

import java.util.Observable;
import java.util.Observer;

/**
 * The game detail: the item handed in as "gameItem" is filled by request 1, then shown with its
 * screenshots, texts, votes and download button.
 */
public class GameDetaiFragment extends DalrivikBaseFragment implements View.OnClickListener {
	/**
	 * Every part of the page reads and writes this one object. updateUI reads it rather than the
	 * message payload, so the detail request must fill it in place.
	 */
	private GameItem mGameItem;
	private View mRootView;
	private VoteManage mVoteManage;
	/**
	 * Set once the game has a stored or a new vote. While it is set, both vote buttons are
	 * disabled and vote() returns at once.
	 */
	private boolean mVoted;
	private LinearLayout mLoading;
	private LinearLayout mNetWorkFailure;
	private LinearLayout mUnNetWork;

	/**
	 * 1 brings the loaded item, 0 a failure.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply that arrives with no inflated view is dropped.
			if (mRootView == null) {
				return;
			}
			mLoading.setVisibility(View.GONE);
			if (msg.what == 1) {
				updateUI();
			} else {
				mNetWorkFailure.setVisibility(View.VISIBLE);
			}
		}
	};

	private BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts for this game count: the long id extra, which defaults to 0, is
			// compared with the item's id. The status extra falls back to the current status, so a
			// broadcast without one changes nothing.
			if (intent.getLongExtra(DownloadManager.INTENT_EXTERA_ID, 0) == mGameItem.getId()) {
				mGameItem.setAppStatus(intent.getIntExtra(DownloadManager.INTENT_EXTERA_STATUS, mGameItem.getAppStatus()));
				updateDownloadButton();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGameItem = (GameItem) getActivity().getIntent().getSerializableExtra("gameItem");
		mVoteManage = new VoteManage(getActivity());
		mVoteManage.tabIsExist();
		// Registered here and unregistered in onDestroy, which keeps the two calls paired over the
		// fragment's life.
		getActivity().registerReceiver(mStatusReceiver, new IntentFilter(DownloadManager.THREAD_STATUS_CHANGE_ACTION));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.gamedetai, container, false);
		View lodings = mRootView.findViewById(R.id.loding);
		mLoading = (LinearLayout) lodings.findViewById(R.id.loading_LinearLayout);
		mNetWorkFailure = (LinearLayout) lodings.findViewById(R.id.prompt_failure);
		mUnNetWork = (LinearLayout) lodings.findViewById(R.id.unnetwork_linear);
		int[] clickable = { R.id.retry_button, R.id.but_retry, R.id.unnetwork_string, R.id.user_good_but,
				R.id.user_bad_but, R.id.share, R.id.download };
		for (int id : clickable) {
			mRootView.findViewById(id).setOnClickListener(this);
		}
		((CompoundButton) mRootView.findViewById(R.id.description_toggle))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						((TextView) mRootView.findViewById(R.id.descriptiondata))
								.setMaxLines(isChecked ? Integer.MAX_VALUE : 4);
					}
				});
		getOnlineData();
		return mRootView;
	}

	public void getOnlineData() {
		// With no connection, only the no-network panel is shown and nothing is requested.
		// networkRetry or a retry tap tries again later.
		if (!mNetWorkManager.isNetworkConnected()) {
			mUnNetWork.setVisibility(View.VISIBLE);
			return;
		}
		final NetworkRequest request = new NetworkRequest(Constants.TYPE_DETAI_DATA);
		request.setData(mGameItem);
		request.addObserver(new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				// A non-null payload means success. A null one counts as failure only when the
				// request's status is STATUS_ERROR, so any other null notification is ignored.
				if (data != null) {
					// The observer can run off the UI thread, so the result goes through mHandler,
					// which handles it on the thread that created the fragment.
					mHandler.sendMessage(Message.obtain(mHandler, 1, data));
				} else if (request.getRequestStatus() == Constants.STATUS_ERROR) {
					mHandler.sendEmptyMessage(0);
				}
			}
		});
		DataCacheService.getServiceInstance(getActivity()).setRequest(request);
		// Clears any earlier failure panels and shows the spinner until mHandler hides it.
		mUnNetWork.setVisibility(View.GONE);
		mNetWorkFailure.setVisibility(View.GONE);
		mLoading.setVisibility(View.VISIBLE);
	}

	private void updateUI() {
		mImageLoader.displayImage(mGameItem.getGameImg(), (ImageView) mRootView.findViewById(R.id.gameicon));
		setText(R.id.gamename, mGameItem.getGameName());
		setText(R.id.gamesize, mGameItem.getGameSize());
		setText(R.id.gamedown, mGameItem.getGameDownNum());
		setText(R.id.gameversion, mGameItem.getGameVersion());
		setText(R.id.type, mGameItem.getGameType());
		setText(R.id.descriptiondata, orNone(mGameItem.getGameInstruction(), R.string.notdescription));
		setText(R.id.informationdata, orNone(mGameItem.getGameAttention(), R.string.notinformation));
		setText(R.id.precautionsdata, orNone(mGameItem.getGameUpdateDate(), R.string.notprecautions));
		// A vote stored on this device wins over the server's numbers: the local good and bad
		// counts replace the item's counts, and voting stays disabled.
		if (mVoteManage.isExists(mGameItem.getId())) {
			mVoted = true;
			mGameItem.setUser_good(mVoteManage.getGoodVoteGameNum(mGameItem.getId()));
			mGameItem.setUser_bad(mVoteManage.getbadVoteGameNum(mGameItem.getId()));
		}
		updateVotes();
		final PageControlView pageControl = (PageControlView) mRootView.findViewById(R.id.pagecontrclview);
		FlingGallery gallery = (FlingGallery) mRootView.findViewById(R.id.flinggallery);
		gallery.setAdapter(new GameImgsAdapter(getActivity(), mDisplayListener, mGameItem.getGameImgs(),
				mImageLoader, true));
		// The page dots match the number of screenshots, start on the first one and then follow
		// the gallery as it moves.
		pageControl.setCount(mGameItem.getGameImgs().size());
		pageControl.generatePageControl(0);
		gallery.setOnFlingGalleryCurrenLinsener(new FlingGallery.onFlingGalleryCurrenLinsener() {
			@Override
			public void onCurrenLinsener(int currentPosition) {
				pageControl.generatePageControl(currentPosition);
			}
		});
		updateDownloadButton();
	}

	private String orNone(String text, int none) {
		// Null, empty or blank text shows the given placeholder instead; for example, "  " shows
		// R.string.notdescription.
		return text == null || text.trim().isEmpty() ? getString(none) : text;
	}

	private void setText(int id, String text) {
		((TextView) mRootView.findViewById(id)).setText(text);
	}

	private void updateVotes() {
		setText(R.id.user_good, String.valueOf(mGameItem.getUser_good()));
		setText(R.id.user_bad, String.valueOf(mGameItem.getUser_bad()));
		mRootView.findViewById(R.id.user_good_but).setEnabled(!mVoted);
		mRootView.findViewById(R.id.user_bad_but).setEnabled(!mVoted);
	}

	private void updateDownloadButton() {
		((TextView) mRootView.findViewById(R.id.download_type_text))
				.setText(GameItemView.buttonText(mGameItem.getAppStatus()));
	}

	/**
	 * One vote a game: the count goes up, the local vote table keeps both counts, and request 2
	 * sends the vote code.
	 */
	private void vote(boolean good) {
		// Allows one vote per game, and only once the item has its screenshot list.
		if (mVoted || mGameItem.getGameImgs() == null) {
			return;
		}
		mVoted = true;
		if (good) {
			mGameItem.setUser_good(mGameItem.getUser_good() + 1);
		} else {
			mGameItem.setUser_bad(mGameItem.getUser_bad() + 1);
		}
		mGameItem.setUser_ovet(good ? "good" : "bad");
		NetworkRequest request = new NetworkRequest(Constants.TYPE_USER_VOTE);
		request.setData(mGameItem);
		DataCacheService.getServiceInstance(getActivity()).setRequest(request);
		// The old row is deleted before the insert, so the table keeps a single row per game with
		// the latest counts. For example, 10 good and 2 bad plus a good vote stores 11 and 2.
		if (mVoteManage.isExists(mGameItem.getId())) {
			mVoteManage.delete(mGameItem.getId());
		}
		mVoteManage.insertVoteDate(mGameItem.getId(), mGameItem.getUser_good(), mGameItem.getUser_bad());
		updateVotes();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retry_button:
		case R.id.but_retry:
			getOnlineData();
			break;
		case R.id.unnetwork_string:
			startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			break;
		case R.id.user_good_but:
			vote(true);
			break;
		case R.id.user_bad_but:
			vote(false);
			break;
		case R.id.share:
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_SUBJECT, mGameItem.getGameName());
			// The shared text is the game's name and its download url, separated by a space.
			share.putExtra(Intent.EXTRA_TEXT, mGameItem.getGameName() + " " + mGameItem.getGameDownloadUrl());
			startActivity(Intent.createChooser(share, getString(R.string.share)));
			break;
		case R.id.download:
			// Ignored until the item has its screenshot list. After that, DownloadManager receives
			// the item before the shared click handler acts, and the label is redrawn to show the
			// new status.
			if (mGameItem.getGameImgs() != null) {
				DownloadManager.getInstance(getActivity()).getDownloadData(mGameItem);
				GameItemView.onDownloadClick(getActivity(), mGameItem);
				updateDownloadButton();
			}
			break;
		}
	}

	@Override
	public void networkRetry() {
		// Reloads only while one of the two failure panels is showing, so a page that is loaded or
		// still loading is left alone.
		if (mRootView != null && (mUnNetWork.getVisibility() == View.VISIBLE
				|| mNetWorkFailure.getVisibility() == View.VISIBLE)) {
			getOnlineData();
		}
	}

	@Override
	public void onDestroy() {
		// Unregistered before super.onDestroy, while getActivity() still returns the activity.
		getActivity().unregisterReceiver(mStatusReceiver);
		super.onDestroy();
	}
}
