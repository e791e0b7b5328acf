package com.dalrivik.gamecenter.interfaces;

import android.view.View;

/**
 * Empty View for a {@link android.widget.ListView}
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Sets the View to be shown when the bound {@link android.widget.Adapter} is Empty.
	 * 
	 * @param emptyView - View to show when list is empty
	 */
	public void setEmptyView(View emptyView);
	
	/**
	 * Internal method to be overridden by implementations
	 * to set the Empty {@link android.view.View}.
	 * 
	 * @param newEmptyView - View to show when Adapter is empty.
	 */
	public void setEmptyViewInternal(View newEmptyView);
	
}
