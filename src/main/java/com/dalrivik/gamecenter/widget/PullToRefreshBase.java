/*
 * Places a subclass-built child between two hidden bars and turns vertical drags on it into
 * refresh requests. onInterceptTouchEvent watches each gesture and claims it once the finger has
 * moved past the touch slop in a direction the subclass says is ready: the top for a downward
 * pull, the bottom for an upward one. onTouchEvent then shows the header or the footer, switches
 * its label at the threshold, and calls the listener on release. mRefreshing blocks new pulls
 * until the owner calls onRefreshComplete.
 */
package com.dalrivik.gamecenter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrivik.gamecenter.R;

/**
 * A view with a header above it and a footer below it: pulled down at its top it asks its
 * listener to reload (onRefresh(true)), pulled up at its bottom to load more (onRefresh(false)),
 * until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh(boolean isRefresh);
	}

	protected T mRefreshableView;
	private View mHeader;
	private View mFooter;
	private OnRefreshListener mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mPulling;
	private float mInitialY;
	private float mDistance;
	private final int mTouchSlop;
	private final int mThreshold;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The threshold is 60 dp in pixels; at density 2.0, a drag must exceed 120 px to trigger a
		// refresh.
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		mFooter = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		// createRefreshableView runs inside this constructor, before the subclass's own field
		// initializers have run.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeader);
		// A height of 0 with weight 1 gives the child all the space the two bars leave.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooter);
		mHeader.setVisibility(View.GONE);
		mFooter.setVisibility(View.GONE);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(View.GONE);
		mFooter.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mInitialY;
			// Recomputed on every move, so a pull can begin mid-gesture once the child reaches its
			// edge. With a 16 px slop, for example, a 20 px move down while isReadyForPullDown is
			// true claims the gesture.
			mPulling = (dy > mTouchSlop && isReadyForPullDown()) || (dy < -mTouchSlop && isReadyForPullUp());
			break;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events reach here as a pull only after interception succeeded; without one in progress,
		// the touch is declined.
		if (!mPulling || mRefreshing) {
			return false;
		}
		mDistance = event.getY() - mInitialY;
		// The bar follows the sign of the total drag, so dragging back past the start point
		// switches from the header to the footer.
		View bar = mDistance > 0 ? mHeader : mFooter;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			bar.setVisibility(View.VISIBLE);
			setState(bar, Math.abs(mDistance) > mThreshold ? R.string.pull_to_refresh_release_label
					: R.string.pull_to_refresh_pull_label, false);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			// When released beyond the threshold with a listener set, the bar stays visible with
			// its spinner and onRefresh gets true for a downward pull. Otherwise, including when
			// no listener is set, both bars are hidden at once.
			if (Math.abs(mDistance) > mThreshold && mOnRefreshListener != null) {
				mRefreshing = true;
				bar.setVisibility(View.VISIBLE);
				setState(bar, R.string.pull_to_refresh_refreshing_label, true);
				mOnRefreshListener.onRefresh(mDistance > 0);
			} else {
				onRefreshComplete();
			}
			return true;
		}
		return true;
	}

	private void setState(View bar, int label, boolean refreshing) {
		((TextView) bar.findViewById(R.id.pull_to_refresh_text)).setText(label);
		((ProgressBar) bar.findViewById(R.id.pull_to_refresh_progress))
				.setVisibility(refreshing ? View.VISIBLE : View.GONE);
	}
}
