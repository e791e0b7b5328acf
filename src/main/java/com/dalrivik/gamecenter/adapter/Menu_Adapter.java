/*
 * Backs the list in the menu popup with the R.array.menu_date strings. Each string gets one
 * menu_itemliner row, whose text view shows the string at that position.
 */
package com.dalrivik.gamecenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrivik.gamecenter.R;

/**
 * The rows of the menu popup, in order: refresh, settings, feedback, about.
 */
public class Menu_Adapter extends BaseAdapter {
	private Context mContext;
	private String[] mItems;

	public Menu_Adapter(Context context) {
		mContext = context;
		// Positions are array indices, so the row order and getItemId both follow the order of
		// this array.
		mItems = context.getResources().getStringArray(R.array.menu_date);
	}

	@Override
	public int getCount() {
		return mItems.length;
	}

	@Override
	public Object getItem(int position) {
		return mItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is offered; a reused row just gets new
			// text.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.menu_itemliner, parent, false);
		}
		((TextView) convertView.findViewById(R.id.menu_textView)).setText(mItems[position]);
		return convertView;
	}
}
