/*
 * Shows a list of installed applications, one row per ApplicationItem. Each row's
 * ApplicationItemView is inflated once and then kept in the row's tag for reuse. Icons are looked
 * up through PackageManager by package name and cached in iconHashMap. The adapter hands itself to
 * upDateView, and update() removes one item and redraws.
 */
package com.dalrivik.gamecenter.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalrivik.gamecenter.R;
import com.dalrivik.gamecenter.data.ApplicationItem;
import com.dalrivik.gamecenter.widget.ApplicationItemView;

import java.util.HashMap;
import java.util.List;

public class DeleteOrMoveAdapter extends BaseAdapter {

	private List<ApplicationItem> mData;
	private Context mContext;
	/**
	 * Keyed by package name. An entry is added only when the icon lookup succeeds, so a package
	 * that is not found is looked up again on every bind.
	 */
	public HashMap<String, Drawable> iconHashMap = new HashMap<String, Drawable>();

	public DeleteOrMoveAdapter(Context context, List<ApplicationItem> infos) {
		mContext = context;
		this.mData = infos;
	}

	public void setData(List<ApplicationItem> infos) {
		this.mData = infos;
	}

	/**
	 * The removal uses List.remove(Object), so it depends on ApplicationItem equality, and it
	 * changes the list the caller passed in.
	 */
	public void update(ApplicationItem infos) {

		if (mData != null)
			mData.remove(infos);

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int location) {
		return null;
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ApplicationItemView mApplicationItemView = null;
		// A recycled row is reused only if its tag holds an ApplicationItemView; any other view is
		// replaced by a fresh inflate.
		if (view != null && view.getTag() instanceof ApplicationItemView) {
			mApplicationItemView = (ApplicationItemView) view.getTag();
		} else {
			view = LayoutInflater.from(mContext).inflate(R.layout.delete_move_application_item_listviewlinear, null);
			mApplicationItemView = (ApplicationItemView) view.findViewById(R.id.gameitem);
			view.setTag(mApplicationItemView);
		}
		
		ApplicationItem mItem = mData.get(position);
		
		// The icon is cached before upDateView runs, and upDateView receives this adapter.
		if (!iconHashMap.containsKey(mItem.getPackagename())) {
			Drawable icon = null;
			try {
				icon = mContext.getPackageManager().getApplicationIcon(mItem.getPackagename());
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (icon != null)
				iconHashMap.put(mItem.getPackagename(), icon);  
		}

		mApplicationItemView.upDateView(mItem, this);
		// The row view's tag holds the item view, and the item view's own tag holds the package
		// name.
		mApplicationItemView.setTag(mItem.getPackagename());

		return view;
	}
}
