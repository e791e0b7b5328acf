/*
 * Adds only the XML constructor, so a layout can inflate it; paging behaviour is ViewPager's own.
 */
package com.dalrivik.gamecenter.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The home page's pager, built from XML.
 */
public class SimpleViewPager extends ViewPager {

	public SimpleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
