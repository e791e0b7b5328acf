/*
 * Gives every tab screen the fragment_activity layout. A subclass can then put one fragment into
 * the R.id.fragment container with initFragment, once super.onCreate has run.
 */
package com.dalrivik.gamecenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * Base of the tab screens: one fragment container. resume() and pause() are called by the home
 * screen when its tab changes.
 */
public abstract class DalrivikBaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_activity);
	}

	/**
	 * Puts f into the container, not on the back stack.
	 */
	public void initFragment(Fragment f) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// replace drops whatever fragment the container held, and since nothing goes on the back
		// stack, Back never brings it back.
		ft.replace(R.id.fragment, f);
		ft.commit();
	}

	public abstract void resume();

	public abstract void pause();
}
