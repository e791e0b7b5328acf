/*
 * Plugs a ListView into PullToRefreshBase. The base class calls isReadyForPullDown and
 * isReadyForPullUp to check whether the list sits exactly at its top or bottom edge before it lets
 * a pull start.
 */
package com.dalrivik.gamecenter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.dalrivik.gamecenter.interfaces.EmptyViewMethodAccessor;

/**
 * A ListView that reloads when pulled down at its top and loads the next page when pulled up at
 * its bottom.
 */
public class DalrivikPullRefreshListView extends PullToRefreshBase<ListView> {

	public DalrivikPullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new InternalListView(context, attrs);
		// The inner list is built from the same attrs as the wrapper, so its id is cleared to keep
		// the wrapper's id unique in the view tree.
		listView.setId(View.NO_ID);
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView list = mRefreshableView;
		// An empty list is always ready. Otherwise the first row must be showing, with its top no
		// higher than the top padding.
		return list.getCount() == 0
				|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView list = mRefreshableView;
		int last = list.getChildCount() - 1;
		// The same test at the bottom: the last row must be showing and sit fully above the bottom
		// padding.
		return list.getCount() == 0 || (list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(last).getBottom() <= list.getHeight() - list.getPaddingBottom());
	}

	class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Outside callers and the base class both end up in ListView's own empty-view
			// handling.
			setEmptyViewInternal(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View newEmptyView) {
			super.setEmptyView(newEmptyView);
		}
	}
}
