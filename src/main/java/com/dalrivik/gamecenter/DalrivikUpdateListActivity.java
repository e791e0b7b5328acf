/*
 * Shows the game-update list by loading a DalrivikUpdateListFragment into the base activity's
 * layout, and sets the title and back button on the inherited views. Registering itself with the
 * DownloadManager while in front lets per-game progress reach the fragment. The download button
 * records an analytics event and opens DalrivikDownloadActivity for a result.
 */
package com.dalrivik.gamecenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.dalrivik.gamecenter.fragment.DalrivikUpdateListFragment;
import com.dalrivik.gamecenter.interfaces.DownloadCallbackListener;
import com.dalrivik.gamecenter.util.DownloadManager;
import com.umeng.analytics.MobclickAgent;

/**
 * Hosts DalrivikUpdateListFragment and passes download progress from DownloadManager on to it.
 */
public class DalrivikUpdateListActivity extends DalrivikBaseActivity implements DownloadCallbackListener {

	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";

	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	
	DalrivikUpdateListFragment mFragment;
	/**
	 * This is the shared instance returned by DownloadManager.getInstance. The activity only
	 * registers and clears itself as that instance's listener.
	 */
	private DownloadManager mDownloadManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mBackButton.setVisibility(View.VISIBLE);
		
		if (mFragment == null) {
			mFragment = new DalrivikUpdateListFragment();
		}
		
		mDownloadManager = DownloadManager.getInstance(this);
		mTitleNameView.setText("游戏更新");

		initFragment(mFragment);
		
		mDownloadButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(DalrivikUpdateListActivity.this,"download");
				startDownActivity();
			}
		});
	}
	
	private void startDownActivity() {
		Intent intent = new Intent(this,DalrivikDownloadActivity.class);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onResume() {
		// The listener is registered before super.onResume, pairing with the clear in onPause.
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
	public void onDownloadProgressChange(long gid,int precent) {
		// Passes the game id and percent to the fragment unchanged. mFragment is set in onCreate
		// before any listener is registered.
		mFragment.onDownloadProgressChange(gid,precent);
	}
	@Override
	public void onDownloadOrInstallProgressChange(final long gid,int what, final int precent) {
	}
	public void setChangeDownloadProgress() {
		mDownloadManager.setDownloadCallbackListener(this);
	}
	
	@Override
	public void refresh() {
		// refresh is delegated entirely to the fragment.
		mFragment.refresh();
	}

	@Override
	public void back() {
	}
}
