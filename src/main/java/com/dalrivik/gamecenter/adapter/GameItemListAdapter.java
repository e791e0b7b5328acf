/*
 * Binds game items into GameItemView rows. For each row, it first looks up the item's download
 * data through the DownloadManager singleton, then lets the view update itself from the item, and
 * finally loads the item's image into the view's image view. The caller supplies the loader, the
 * options and the listener. setDataSource swaps the list without refreshing, so the caller must
 * notify the view.
 */
package com.dalrivik.gamecenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.dalrivik.gamecenter.R;
import com.dalrivik.gamecenter.data.GameItem;
import com.dalrivik.gamecenter.util.DownloadManager;
import com.dalrivik.gamecenter.widget.GameItemView;

import java.util.ArrayList;

public class GameItemListAdapter extends BaseAdapter {

	private Context mContext;

	private ArrayList<GameItem> mData;

	private ImageLoader mImageLoader;

	private ImageLoadingListener mAnimateFirstListener;

	private DisplayImageOptions mOptions;

	public GameItemListAdapter(Context context, ArrayList<GameItem> data,
			ImageLoadingListener animateFirstListener,
			DisplayImageOptions options, ImageLoader imageLoader) {
		mContext = context;
		mData = data;
		mImageLoader = imageLoader;
		mAnimateFirstListener = animateFirstListener;
		mOptions = options;
	}

	public void setDataSource(ArrayList<GameItem> data) {
		mData = data;
	}

	@Override
	public int getCount() {
		// The list must be non-null, because setDataSource and the constructor accept it
		// unchecked.
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GameItemView gameItemView;

		// The row view is its own holder, so any recycled GameItemView is reused directly.
		if (convertView != null && (convertView instanceof GameItemView)) {
			gameItemView = (GameItemView) convertView;
		} else {
			gameItemView = new GameItemView(mContext);
			convertView = gameItemView;
		}
		GameItem gameItem = mData.get(position);
		gameItemView
				.setBackgroundResource(R.drawable.list_selector);
		// Runs before upDateView, so the view is refreshed only after the download lookup for this
		// item.
		DownloadManager.getInstance(mContext).getDownloadData(gameItem);
		gameItemView.upDateView(gameItem);
		mImageLoader.displayImage(gameItem.getGameImg(),
				gameItemView.getGameImageView(),
				mOptions,
				mAnimateFirstListener);
		// The tag holds the game id rather than a holder, since the GameItemView itself holds the
		// child views.
		gameItemView.setTag(gameItem.getId());
		return convertView;
	}
}
