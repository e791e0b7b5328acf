/*
 * Shows one list screen whose fragment is set up from the intent extras id, top and title before
 * it is attached. While this screen is in front, it registers itself with the shared download
 * manager and forwards progress to the fragment. Two image-pause flags survive recreation through
 * the saved state and are pushed to the fragment on each resume.
 */
package com.dalrivik.gamecenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalrivik.gamecenter.fragment.DalrivikListFragment;
import com.dalrivik.gamecenter.interfaces.DownloadCallbackListener;
import com.dalrivik.gamecenter.util.DownloadManager;
import com.umeng.analytics.MobclickAgent;

public class DalrivikListActivity extends DalrivikBaseActivity implements
		DownloadCallbackListener {

	DalrivikListFragment mFragment;

	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";

	/**
	 * Defaults keep loading while scrolling and pause on fling; restored values fall back to these
	 * same defaults.
	 */
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	private DownloadManager mDownloadManager;

	private int mCid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBackButton.setVisibility(View.VISIBLE);
		if (mFragment == null) {
			mFragment = new DalrivikListFragment();
		}
		mDownloadManager = DownloadManager.getInstance(this);
		// A missing id gives 0 and a missing top gives -1; both reach the fragment before
		// initFragment, and mCid is reused by refresh().
		mCid = getIntent().getIntExtra("id", 0);
		mFragment.setListID(mCid);
		int top = getIntent().getIntExtra("top", -1);
		mFragment.setListTop(top);
		String title = getIntent().getStringExtra("title");
		mTitleNameView.setText(title);
		initFragment(mFragment);
		mDownloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(DalrivikListActivity.this, "download");
				startDownActivity();
			}
		});

	}

	private void startDownActivity() {

		Intent intent = new Intent(this, DalrivikDownloadActivity.class);
		startActivityForResult(intent, 0);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL,
				false);
		pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING, true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}

	private void applyScrollListener() {
		if (mFragment != null) {
			mFragment.applyScrollListener(pauseOnScroll, pauseOnFling);
		}
	}

	@Override
	protected void onResume() {
		// The retry, the scroll flags and the callback registration all run before
		// super.onResume().
		mFragment.networkRetry();
		applyScrollListener();
		setChangeDownloadProgress();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// The download manager holds the listener only while this screen is in front.
		mDownloadManager.setDownloadCallbackListener(null);
		super.onPause();
	}

	@Override
	public void onDownloadProgressChange(long gid, int precent) {
		// Forwards progress for game gid to the fragment; it arrives only while this activity is
		// the registered listener.
		mFragment.onDownloadProgressChange(gid, precent);
	}

	public void setChangeDownloadProgress() {
		mDownloadManager.setDownloadCallbackListener(this);
	}

	@Override
	public void back() {

	}

	@Override
	public void refresh() {
		// Reloads the list for the id read at creation.
		mFragment.refreshFragment(mCid);
	}

	@Override
	public void onDownloadOrInstallProgressChange(long gid, int status,
			int precent) {

	}

}
