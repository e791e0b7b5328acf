/*
 * Shows an album list inside the base activity's frame. onCreate lets the base class build the
 * title bar, titles it from the intent's "title" extra, and installs a ListAlbumFragment as the
 * root fragment. Two scroll-pause flags survive recreation through the instance-state bundle and
 * are pushed to the fragment on every resume.
 */
package com.dalrivik.gamecenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalrivik.gamecenter.fragment.ListAlbumFragment;
import com.umeng.analytics.MobclickAgent;

public class DalrivikAlbumsActivity extends DalrivikBaseActivity  {
	
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
	/**
	 * These defaults match the fallbacks in onRestoreInstanceState, so a missing key gives the
	 * same flags as a fresh start.
	 */
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	ListAlbumFragment mFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run first: the base onCreate inflates the layout that sets mBackButton,
		// mTitleNameView and mDownloadButton.
		super.onCreate(savedInstanceState);
		mBackButton.setVisibility(View.VISIBLE);
		if(mFragment == null){
			mFragment = new ListAlbumFragment();
		}
		String title = getIntent().getStringExtra("title");
		mTitleNameView.setText(title);
		initFragment(mFragment);
		mDownloadButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(DalrivikAlbumsActivity.this, "download");
				startDownActivity();
			}
		});
	}
	private void startDownActivity(){
		Intent intent = new Intent(this,DalrivikDownloadActivity.class);
		startActivityForResult(intent, 0);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL, false);
		pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING, true);
	}
	
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}
	
	private void applyScrollListener() {
		if(mFragment != null)
			mFragment.applyScrollListener(pauseOnScroll,pauseOnFling);
	}
	
	@Override
	protected void onResume() {
		// mFragment is assigned in onCreate, which always precedes onResume.
		mFragment.networkRetry();
		applyScrollListener();
		super.onResume();
	}

	@Override
	public void refresh() {
		mFragment.refreshFragment();
	}

	@Override
	public void back() {
		
	}
}
