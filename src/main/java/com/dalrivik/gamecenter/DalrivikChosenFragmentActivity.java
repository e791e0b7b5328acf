/*
 * Hosts the chosen-games fragment and passes refresh, Back and tab re-entry on to it. It also
 * reports resume and pause to the Umeng analytics agent.
 */
package com.dalrivik.gamecenter;

import android.os.Bundle;

import com.dalrivik.gamecenter.fragment.GameChosenFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * Tab content for CHOSEN, wrapping a single GameChosenFragment.
 */
public class DalrivikChosenFragmentActivity extends DalrivikBaseFragmentActivity {

	private GameChosenFragment mChosenFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mChosenFragment = new GameChosenFragment();
		initFragment(mChosenFragment);
	}

	public void refresh() {
		mChosenFragment.refresh();
	}

	@Override
	public void onBackPressed() {
		// The fragment sees Back first, and the activity's own Back handling then always runs too.
		mChosenFragment.onBackPressed();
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
		// Coming back to this tab lets the fragment retry its network load.
		mChosenFragment.networkRetry();
	}
}
