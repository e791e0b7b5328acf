/*
 * Tab activity that wraps a single HomeFragment. The host's refresh() reaches refresh(), which
 * reloads online data, and contentResume reaches resume(), which retries the network. Resume and
 * pause are reported to analytics.
 */
package com.dalrivik.gamecenter;

import android.os.Bundle;

import com.dalrivik.gamecenter.fragment.HomeFragment;
import com.dalrivik.gamecenter.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

public class DalrivikHomeFragmentActivity extends DalrivikBaseFragmentActivity {

	private HomeFragment mHomeFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHomeFragment = new HomeFragment();
		initFragment(mHomeFragment);
	}

	public void refresh() {
		mHomeFragment.getOnlineData();

	}

	@Override
	public void onBackPressed() {
		// The fragment handles back before the default behavior runs.
		mHomeFragment.onBackPressed();
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		LogUtil.e("*********************************************************onResume");
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.e("*********************************************************onPause");
		MobclickAgent.onPause(this);
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
		// Reached through the host's contentResume cast; retries the fragment's network load.
		mHomeFragment.networkRetry();
	}

}
