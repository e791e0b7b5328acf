package com.dalrivik.gamecenter;

/**
 * Screen built on the base activity; its refresh and back hooks do nothing.
 */
public class DalrivikPushListActivity extends DalrivikBaseActivity {

	@Override
	public void refresh() {

	}

	@Override
	public void back() {

	}

}
