/*
 * Draws a stacked horizontal bar. addCategory appends a drawable with value 0, and
 * setCategoryValue and setFullValue change values and trigger a redraw. onDraw then lays the
 * drawables side by side inside the padding.
 */
package com.dalrivik.gamecenter.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * A horizontal bar split into categories, each drawn with its drawable over its share of the
 * full value, left to right in the order they were added.
 */
public class CategoryBar extends View {
	private ArrayList<Drawable> mDrawables = new ArrayList<Drawable>();
	private ArrayList<Long> mValues = new ArrayList<Long>();
	private long mFullValue;

	public CategoryBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addCategory(int drawableRes) {
		mDrawables.add(getResources().getDrawable(drawableRes));
		mValues.add(0L);
	}

	public void setFullValue(long value) {
		mFullValue = value;
		invalidate();
	}

	public void setCategoryValue(int index, long value) {
		// index follows the order of the addCategory calls; an index that was never added throws
		// IndexOutOfBoundsException.
		mValues.set(index, value);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// When the full value is not positive, nothing is drawn, which also avoids dividing by
		// zero.
		if (mFullValue <= 0) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int left = getPaddingLeft();
		for (int i = 0; i < mDrawables.size(); i++) {
			// The multiplication is done in long before the division, so small shares are not
			// lost. For example, width 300 and value 25 of 100 give 75 px. Negative values are
			// drawn with zero width.
			int right = left + (int) (width * Math.max(0, mValues.get(i)) / mFullValue);
			mDrawables.get(i).setBounds(left, getPaddingTop(), right, getHeight() - getPaddingBottom());
			mDrawables.get(i).draw(canvas);
			left = right;
		}
	}
}
