/*
 * Shows a list of search keyword strings, one text row each. setArrayDate replaces the list, and
 * the list view redraws only after the caller notifies the adapter of the change. getView reuses
 * the row holder kept in the view's tag, hides the row's icon layout and sets the keyword text.
 */
package com.dalrivik.gamecenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrivik.gamecenter.R;

import java.util.ArrayList;

public class SearchPromptAdapter extends BaseAdapter {
	ArrayList<String> mArrayList;
	Context mContext;
	public SearchPromptAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}

	/**
	 * The list is kept as given, and null shows as an empty list.
	 */
	public void setArrayDate(ArrayList<String> arrayList) {
		this.mArrayList = arrayList;
	}
	@Override
	public int getCount() {
		return mArrayList !=null ? mArrayList.size(): 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		KeyItems items = null;
        if (convertView != null && convertView.getTag() instanceof KeyItems) {
            items = (KeyItems) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.search_list_keyword, null);
            items = new KeyItems();
            items.icon = (ImageView)convertView .findViewById(R.id.key_icon);
            items.texticon = (TextView)convertView.findViewById(R.id.key_icon_text);
            items.textView = (TextView) convertView.findViewById(R.id.key_text);
            items.layout = (RelativeLayout) convertView.findViewById(R.id.linear);
            convertView.setTag(items);
        }
        // The icon layout is hidden on every bind, so no recycled row ever shows it.
        items.layout.setVisibility(View.GONE);
        // The position must be below getCount, which keeps it inside the list.
        items.textView.setText(mArrayList.get(position));
		return convertView;
	}
	class KeyItems {
		ImageView icon;
		TextView texticon;
		TextView textView;
		RelativeLayout layout;
	}

}
