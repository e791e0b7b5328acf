/*
 * Wraps every screen in a SlidingMenu. onCreate makes the menu the activity's real content view,
 * and the setContentView and setBehindContentView overrides then send layouts into the menu's
 * content slot and menu slot. The SlidingMenuListener methods pass straight through to that menu,
 * and subclasses must supply resume().
 */
package com.dalrivik.gamecenter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.dalrivik.gamecenter.interfaces.SlidingMenuListener;
import com.dalrivik.gamecenter.widget.SlidingMenu;

/**
 * A FragmentActivity whose content view lies above a sliding menu (the behind view). Back closes
 * an open menu first.
 */
public abstract class DalrivikSlidingActivity extends FragmentActivity implements SlidingMenuListener,
		SlidingMenu.OnOpenListener {

	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setOnOpenListener(this);
		// super is called because this class's own setContentView now fills the menu's content
		// slot, so calling it here would hand the menu to itself.
		super.setContentView(mSlidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Subclasses must call this after super.onCreate, because mSlidingMenu is null before
		// that.
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		mSlidingMenu.setContent(view);
	}

	@Override
	public void setBehindContentView(int res) {
		setBehindContentView(getLayoutInflater().inflate(res, null));
	}

	@Override
	public void setBehindContentView(View view) {
		mSlidingMenu.setMenu(view);
	}

	@Override
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
		view.setLayoutParams(layoutParams);
		setBehindContentView(view);
	}

	/**
	 * These screens have no action bar, so there is nothing to overlay.
	 */
	@Override
	public void setSlidingActionBarEnabled(boolean b) {
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public void toggle() {
		mSlidingMenu.toggle();
	}

	@Override
	public void showContent() {
		mSlidingMenu.showContent();
	}

	@Override
	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	@Override
	public void showSecondaryMenu() {
		mSlidingMenu.showMenu();
	}

	public boolean isMenuShowing() {
		return mSlidingMenu.isMenuShowing();
	}

	@Override
	public void onOpen() {
	}

	@Override
	public void onBackPressed() {
		// When the menu is open, Back slides the content back over it and goes no further. Only
		// with the menu closed does the activity handle Back.
		if (isMenuShowing()) {
			showContent();
		} else {
			super.onBackPressed();
		}
	}

	public abstract void resume();
}
