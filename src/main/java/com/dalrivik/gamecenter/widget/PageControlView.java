/*
 * Draws a page indicator. setCount fixes how many dots there are, and each generatePageControl
 * call removes the old dots and adds new ones, with the dot at currentIndex using the focused
 * image.
 */
package com.dalrivik.gamecenter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrivik.gamecenter.R;

/**
 * A row of count dots; generatePageControl marks the current one.
 */
public class PageControlView extends LinearLayout {
	private int count;

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void generatePageControl(int currentIndex) {
		// An index outside 0..count-1 leaves every dot unfocused; a count of 0, as before setCount
		// is called, leaves the row empty.
		removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(getContext());
			dot.setImageResource(i == currentIndex ? R.drawable.page_indicator_focused : R.drawable.page_indicator);
			// Padding is in raw pixels and is not scaled by density.
			dot.setPadding(4, 0, 4, 0);
			addView(dot);
		}
	}
}
