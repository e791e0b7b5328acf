/*
 * Shows one adapter item at a time inside a FrameLayout. moveTo wraps or clamps a target position,
 * stores it, swaps the child view through showCurrent and tells the position listener; flings and
 * auto-play both go through it. The gallery takes every touch from its children and from its
 * parent, so the gesture detector sees the whole swipe.
 */
package com.dalrivik.gamecenter.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Shows one item of its adapter at a time: a fling moves to the next or previous one (wrapping
 * round when circular), auto-play moves on every few seconds, and a tap reports the current item.
 */
public class FlingGallery extends FrameLayout {
	/**
	 * Milliseconds between auto-play steps, and also the delay before the first step.
	 */
	private static final int AUTO_PLAY_INTERVAL = 4000;

	public interface onFlingGalleryCurrenLinsener {
		void onCurrenLinsener(int currentPosition);
	}

	public interface onItemClickListener {
		void onItemClick(int currentPosition);
	}

	private Adapter mAdapter;
	private int mCurrentPosition;
	private boolean mIsGalleryCircular;
	private boolean mAutoPlaying;
	private onFlingGalleryCurrenLinsener mCurrentListener;
	private onItemClickListener mItemClickListener;
	private final Handler mHandler = new Handler();
	private final GestureDetector mGestureDetector;

	private final Runnable mAutoPlay = new Runnable() {
		@Override
		public void run() {
			moveTo(mCurrentPosition + 1);
			// Re-posts itself, so auto-play keeps running until onDetachedFromWindow removes it.
			mHandler.postDelayed(this, AUTO_PLAY_INTERVAL);
		}
	};

	public FlingGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event is what lets the detector receive the later moves and
				// report a fling or a tap.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A swipe to the left (negative x velocity) shows the next item, and a swipe to
				// the right shows the previous one.
				moveTo(mCurrentPosition + (velocityX < 0 ? 1 : -1));
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (mItemClickListener != null && mAdapter != null && mAdapter.getCount() > 0) {
					mItemClickListener.onItemClick(mCurrentPosition);
				}
				return true;
			}
		});
	}

	public void setIsGalleryCircular(boolean circular) {
		mIsGalleryCircular = circular;
	}

	public void setOnFlingGalleryCurrenLinsener(onFlingGalleryCurrenLinsener listener) {
		mCurrentListener = listener;
	}

	public void setOnItemClickListener(onItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		// A new adapter always starts at item 0, without notifying the position listener.
		mCurrentPosition = 0;
		showCurrent();
	}

	/**
	 * Starts moving on by itself; a second call leaves the running auto-play as it is.
	 */
	public void startAutoPlay() {
		if (!mAutoPlaying) {
			mAutoPlaying = true;
			mHandler.postDelayed(mAutoPlay, AUTO_PLAY_INTERVAL);
		}
	}

	private void moveTo(int position) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		int count = mAdapter.getCount();
		if (mIsGalleryCircular) {
			// Adding count first stops -1 from giving a negative remainder. With count 5, for
			// example, -1 becomes 4 and 5 becomes 0; without circular mode the position is clamped
			// to 0..count-1.
			position = (position + count) % count;
		} else {
			position = Math.max(0, Math.min(count - 1, position));
		}
		mCurrentPosition = position;
		showCurrent();
		if (mCurrentListener != null) {
			mCurrentListener.onCurrenLinsener(mCurrentPosition);
		}
	}

	private void showCurrent() {
		View old = getChildCount() > 0 ? getChildAt(0) : null;
		removeAllViews();
		if (mAdapter != null && mAdapter.getCount() > 0) {
			// The old child is passed to the adapter as convertView, so the adapter can reuse it.
			addView(mAdapter.getView(mCurrentPosition, old, this));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting every touch keeps touches away from the item shown, so taps reach the
		// gallery's own onItemClick.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Stops parents such as a scroll view or a pager from taking over the swipe.
		getParent().requestDisallowInterceptTouchEvent(true);
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mAutoPlay);
		// Cleared so that startAutoPlay can start auto-play again after the view is reattached.
		mAutoPlaying = false;
		super.onDetachedFromWindow();
	}
}
