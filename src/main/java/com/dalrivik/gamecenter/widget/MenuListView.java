/*
 * A ListView that hands the menu key to a registered listener and consumes it; for other keys, or
 * when no listener is set, ListView's own key handling runs.
 */
package com.dalrivik.gamecenter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ListView;

/**
 * The list of the menu popup; the menu key pressed on it is handed to onKeyMenuListener.
 */
public class MenuListView extends ListView {

	public interface onKeyMenuListener {
		void onKeyMenu();
	}

	private onKeyMenuListener mOnKeyMenuListener;

	public MenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyMenuListener(onKeyMenuListener listener) {
		mOnKeyMenuListener = listener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU && mOnKeyMenuListener != null) {
			// Returning true keeps the menu key from reaching ListView while a listener is set.
			mOnKeyMenuListener.onKeyMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
