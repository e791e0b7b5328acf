package com.dalrivik.gamecenter.interfaces;

import android.view.View;
import android.view.ViewGroup;

import com.dalrivik.gamecenter.widget.SlidingMenu;

/**
 * Contract for a screen that hosts a SlidingMenu. The behind view can be given as a layout id, as
 * a view, or as a view with layout params. Callers can also open, close and toggle the menu, and
 * reach the controller through getSlidingMenu.
 */
public interface SlidingMenuListener {

	/**
	 * Sets the behind content view.  This is the menu to be shown when sliding the content away.
	 * @param res the ID number of the view to set as the behind content
	 */
	public void setBehindContentView(int res);

	/**
	 * Sets the behind content view.  This is the menu to be shown when swiping the content away.
	 * @param view the view to set as the behind content
	 */
	public void setBehindContentView(View view);
	
	/**
	 * Sets the behind content view.  This is the menu to be shown when swiping the content away.
	 * @param view the view to set as the behind content
	 * @param layoutParams the layout parameters associated with the view
	 */
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

	/**
	 * Sets whether or not the ActionBar can be overlayed
	 * @param b true to enable the overlay, false for default
	 */
	public void setSlidingActionBarEnabled(boolean b);

	/**
	 * Returns the slidingMenu controller
	 * @return the controller
	 */
	public SlidingMenu getSlidingMenu();

	/**
	 * Toggle the slidingMenu. If it is open, it will be closed, and vice versa.
	 */
	public void toggle();

	/**
	 * Close the SlidingMenu and show the content view.
	 */
	public void showContent();

	/**
	 * Open the SlidingMenu and show the menu view.
	 */
	public void showMenu();
	
	/**
	 * Open the SlidingMenu and show the secondary menu view. Will default to the regular menu
	 * if there is only one.
	 */
	public void showSecondaryMenu();
}
