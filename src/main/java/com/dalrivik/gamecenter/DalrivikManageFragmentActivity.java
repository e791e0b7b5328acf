/*
 * Hosts the game manager fragment. The home screen calls refresh with its handler, which is stored
 * before the fragment reloads its online data. Back, tab re-entry and the Umeng resume and pause
 * reports are passed on the same way as in the chosen tab.
 */
package com.dalrivik.gamecenter;

import android.os.Bundle;
import android.os.Handler;

import com.dalrivik.gamecenter.fragment.GameManagerFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * Tab content for MANAGE, wrapping a single GameManagerFragment. homeHandler is the home screen's,
 * pinged after each recount so that it updates the tab badge.
 */
public class DalrivikManageFragmentActivity extends DalrivikBaseFragmentActivity {

	public Handler homeHandler;
	private GameManagerFragment mManagerFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mManagerFragment = new GameManagerFragment();
		initFragment(mManagerFragment);
	}

	public void refresh(Handler handler) {
		// The handler is stored before the reload starts, so it is already in place when the
		// recount finishes and pings it.
		homeHandler = handler;
		mManagerFragment.getOnlineData();
	}

	@Override
	public void onBackPressed() {
		mManagerFragment.onBackPressed();
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
		mManagerFragment.networkRetry();
	}
}
