/*
 * Stacks two full-size frames, the menu under the content, and opens the menu by animating the
 * content's translationX to the right rather than moving the menu. mMenuShowing is the one flag
 * that the touch handling and both animations test; it flips as soon as showMenu or showContent
 * starts, not when the 250 ms animation ends. While the menu is closed, touches pass through a
 * GestureDetector that can open it on a fling; while it is open, touches on the shifted content
 * are intercepted so that a release there closes it.
 */
package com.dalrivik.gamecenter.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A menu behind the content: when open, the content slides right and leaves behindOffset pixels
 * of itself in view, with a shadow on its left edge. The menu fades in by fadeDegree as it opens.
 * touchModeAbove: with TOUCHMODE_FULLSCREEN a fling to the right on the content opens the menu,
 * with TOUCHMODE_NONE only toggle() and showMenu() do. A tap on the content closes an open menu.
 */
public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenListener {
		void onOpen();
	}

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private OnOpenListener mOpenListener;
	private Drawable mShadowDrawable;
	private int mShadowWidth;
	private int mBehindOffset;
	private float mFadeDegree;
	private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
	private boolean mMenuShowing;
	private final GestureDetector mGestureDetector;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		// Added first, so it is drawn under the content frame.
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Kept invisible while closed, so it neither draws nor receives touches behind the
		// content.
		mBehind.setVisibility(View.INVISIBLE);
		setWillNotDraw(false);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Opens only on a rightward fling that is more horizontal than vertical. velocityX
				// 800 with velocityY -300 opens the menu; velocityX -800, or 200 with 500, does
				// not.
				if (!mMenuShowing && mTouchModeAbove != TOUCHMODE_NONE && velocityX > Math.abs(velocityY)) {
					showMenu();
					return true;
				}
				return false;
			}
		});
	}

	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view);
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view);
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		((LayoutParams) mBehind.getLayoutParams()).rightMargin = offset;
		mBehind.requestLayout();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		if (mMenuShowing) {
			return;
		}
		mMenuShowing = true;
		mBehind.setVisibility(View.VISIBLE);
		// The menu fades from 1 - fadeDegree to full opacity; fadeDegree 0.35 starts it at 0.65.
		mBehind.setAlpha(1 - mFadeDegree);
		mBehind.animate().alpha(1).setDuration(250);
		// Every animation frame invalidates this view, so dispatchDraw moves the shadow along with
		// the content.
		mAbove.animate().translationX(getWidth() - mBehindOffset).setDuration(250)
				.setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						invalidate();
					}
				});
		// The listener runs as the opening starts, not when the animation ends.
		if (mOpenListener != null) {
			mOpenListener.onOpen();
		}
	}

	public void showContent() {
		// There is no early return, so a call while closed still animates to 0. The end action
		// rechecks the flag, so a showMenu during the slide back keeps the menu visible.
		mMenuShowing = false;
		mAbove.animate().translationX(0).setDuration(250).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (!mMenuShowing) {
					mBehind.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mMenuShowing) {
			// A touch on the visible edge of the content is taken here; onTouchEvent closes the menu.
			return ev.getX() >= mAbove.getTranslationX();
		}
		// While closed, the detector sees every event. Interception happens only on the event
		// where it recognises an opening fling, after which the children receive a cancel.
		return mGestureDetector.onTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Closes only on the release, and only when it lands on the content's visible strip; every
		// event that reaches here is consumed.
		if (mMenuShowing && ev.getAction() == MotionEvent.ACTION_UP && ev.getX() >= mAbove.getTranslationX()) {
			showContent();
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int left = (int) mAbove.getTranslationX();
		// The shadow covers shadowWidth pixels just left of the content's edge and is skipped
		// while the content sits at 0.
		if (mShadowDrawable != null && left > 0) {
			mShadowDrawable.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}
}
