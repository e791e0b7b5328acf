/*
 * Binds game items into horizontal list cells that show each game's name, type and icon. A click
 * on a cell opens the game detail screen with the serialized item. The caller supplies the loader,
 * the options and the listener. Cells are recycled through a tag holder and rebound on every call.
 */
package com.dalrivik.gamecenter.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.dalrivik.gamecenter.R;
import com.dalrivik.gamecenter.DalrivikGameDetailActivity;
import com.dalrivik.gamecenter.data.GameItem;

import java.util.ArrayList;

public class HorizontalListViewAdaper extends BaseAdapter {
	private Context mContext;
	private ArrayList<GameItem> mGameItemList;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;
	
	public HorizontalListViewAdaper(Context context,ArrayList<GameItem> gameItems,ImageLoader imageLoader,
			ImageLoadingListener animateFirstListener,DisplayImageOptions options) {
		this.mContext = context;
		mGameItemList = gameItems;
		this.imageLoader = imageLoader;
		this.animateFirstListener = animateFirstListener;
		this.options = options;
	}

	@Override
	public int getCount() {
		// The list must be non-null, as it is read without a check.
		return mGameItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it does not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItems items = null;
		// Only views tagged with this holder are reused; anything else is inflated fresh and
		// tagged.
		if(convertView != null && convertView.getTag() instanceof ListItems){
			items = (ListItems)convertView.getTag();
		}else{
			convertView = LayoutInflater
					.from(mContext).inflate(R.layout.homegameitem, null);
			items = new ListItems();
			items.icon = (ImageView)convertView.findViewById(R.id.image);
			items.name = (TextView)convertView.findViewById(R.id.name);
			items.type = (TextView)convertView.findViewById(R.id.home_game_type);
			convertView.setTag(items);
		}
		final GameItem gameItem = mGameItemList.get(position);
		items.name.setText(gameItem.getGameName());
		imageLoader.displayImage(gameItem.getGameImg(), items.icon, options, animateFirstListener);
		items.type.setText(gameItem.getGameType());
		
		// Set again on every bind, so each cell shows the horizontal selector whether or not it
		// was recycled.
		convertView.setBackgroundResource(R.drawable.horizontal_list_selector);
		// Clears any long-click listener that a recycled cell may carry.
		convertView.setOnLongClickListener(null);		
		// A new listener each bind captures the current item, so a recycled cell opens the game it
		// now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						DalrivikGameDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("gameItem",
						gameItem);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	
	public class ListItems{
		public ImageView icon;
		public TextView  name;
		public TextView type;
	}
}
