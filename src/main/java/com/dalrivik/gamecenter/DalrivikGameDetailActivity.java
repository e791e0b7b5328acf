/*
 * Game detail screen built on the shared base activity: it shows the back button, hosts a
 * GameDetaiFragment, and opens the download screen from the header's download button. refresh
 * reloads the fragment's online data, and each resume asks the fragment to retry the network.
 */
package com.dalrivik.gamecenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalrivik.gamecenter.fragment.GameDetaiFragment;
import com.umeng.analytics.MobclickAgent;

public class DalrivikGameDetailActivity extends DalrivikBaseActivity {

	GameDetaiFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mBackButton.setVisibility(View.VISIBLE);
		if (mFragment == null) {
			mFragment = new GameDetaiFragment();
		}
		initFragment(mFragment);
		mDownloadButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(DalrivikGameDetailActivity.this, "download");
				startDownActivity();
			}
		});
		mTitleNameView.setText(R.string.home_tetle_game_detai);
	}

	private void startDownActivity() {
		Intent it = new Intent(this, DalrivikDownloadActivity.class);
		startActivityForResult(it, 0);
	}

	@Override
	public void refresh() {
		mFragment.getOnlineData();
	}

	@Override
	public void back() {
	}

	@Override
	protected void onResume() {
		// Called before super.onResume, so the fragment retries before the base activity's own
		// resume work.
		mFragment.networkRetry();
		super.onResume();
	}
}
