/*
 * Supplies album items to an adapter-backed view, one image per row, loaded through the caller's
 * image loader with a placeholder drawable for the loading, empty and failed cases. The topic flag
 * is fixed at construction. It picks the row layout. Only when it is set does each bind attach a
 * click handler to the row's button. That handler logs an analytics event and routes on the item's
 * status: 0 opens a list screen, 1 opens the game detail screen and 2 views the item's URL. Rows
 * are recycled through a tag holder, and new data arrives through myNotifyDataSetChanged.
 */
package com.dalrivik.gamecenter.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.dalrivik.gamecenter.R;
import com.dalrivik.gamecenter.DalrivikGameDetailActivity;
import com.dalrivik.gamecenter.DalrivikListActivity;
import com.dalrivik.gamecenter.data.GameAlbumItem;
import com.dalrivik.gamecenter.data.GameItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class FlingGalleryAdapter extends BaseAdapter {
	
	private ArrayList<GameAlbumItem> mAlbumItems;
	private Context mContext;
	private ImageLoadingListener mAnimateFirstListener;
	private DisplayImageOptions mOptions;
	private ImageLoader mImageLoader;
	private boolean mTopic = false;
	
	public FlingGalleryAdapter(Context context , ImageLoadingListener animateFirstListener , 
			ArrayList<GameAlbumItem> albumItems,ImageLoader imageLoader,boolean topic) {
		super();
		mContext = context;
		mAlbumItems = albumItems;
		mAnimateFirstListener = animateFirstListener;
		// Cached in memory and on disk; RGB_565 stores 2 bytes per pixel against 4 for ARGB_8888,
		// halving bitmap memory at the cost of alpha.
		mOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.img_max_default).showImageForEmptyUri(R.drawable.img_max_default).showImageOnFail(R.drawable.img_max_default).cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		mImageLoader = imageLoader;
		mTopic = topic;
	}
	
	/**
	 * A previous, other list is emptied in place before the new one is taken, so anyone still
	 * holding the old list sees it cleared; the same list passed back is kept.
	 */
	public void myNotifyDataSetChanged(ArrayList<GameAlbumItem> albumItems) {
		if(mAlbumItems != null && mAlbumItems != albumItems){
			mAlbumItems.clear();
		}
		mAlbumItems = albumItems;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// The list must be non-null whenever the view asks for a count, since it is read without a
		// check.
		return mAlbumItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, so callers needing the item must read it from the list they supplied.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it shifts when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItems items = null;
		// A recycled view is reused only when its tag is this adapter's holder. Because mTopic
		// never changes after construction, a reused row always has the layout the current mode
		// expects.
		if(convertView != null && convertView.getTag() instanceof ListItems){
			items = (ListItems)convertView.getTag();
		}else{
			items = new ListItems();
			if(mTopic){
				convertView = LayoutInflater
						.from(mContext).inflate(R.layout.topicitem, null);
			}else{
				convertView = LayoutInflater
						.from(mContext).inflate(R.layout.flingcalleryitem, null);
			}
			// Both layouts are searched with the same two ids, so each layout must carry them for
			// the holder fields to be filled.
			items.bunt = (ImageView)convertView.findViewById(R.id.flingimageView_button);
			items.icon = (ImageView)convertView.findViewById(R.id.flingimageView);
			convertView.setTag(items);
		}
		
		final GameAlbumItem albumItem = mAlbumItems.get(position);
		
		if (mTopic) {
			// The listener is replaced on every bind, so a recycled row opens the item now at its
			// position rather than the one it first showed.
			items.bunt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// The event name uses the 1-based position; position 0 gives "h_1special".
						MobclickAgent.onEvent(mContext,
								"h_" + (position + 1) + "special");
						int status = albumItem.getStatus();
						// Status values other than 0, 1 and 2 fall through the switch, and the
						// click does nothing beyond the analytics event.
						switch (status) {
						case 0:
							Intent intent_a = new Intent(mContext,
									DalrivikListActivity.class);
							intent_a.putExtra("title", albumItem.getTitle());
							intent_a.putExtra("id", albumItem.getId());
							intent_a.putExtra("top", -100);
							mContext.startActivity(intent_a);
							break;
						case 1:
							// The detail screen receives a minimal game item that carries only the
							// album's id and title as name.
							GameItem game = new GameItem();
							game.setId(albumItem.getId());
							game.setGameName(albumItem.getTitle());
							Intent detail_intent = new Intent(mContext,
									DalrivikGameDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("gameItem", game);
							detail_intent.putExtras(bundle);
							mContext.startActivity(detail_intent);
							break;
						case 2:
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							Uri content_url = Uri.parse(albumItem.getUrl());
							intent.setData(content_url);
							mContext.startActivity(intent);
							break;
						}
					} catch (Exception e) {
						// Any exception thrown while starting the target, for example when no
						// activity handles the URL, is printed and the click is dropped.
						e.printStackTrace();
					}
				}
			});
		}
		// Runs in both modes, so every row shows its album image whether or not it is clickable.
		mImageLoader.displayImage(albumItem.getImg(), items.icon, mOptions, mAnimateFirstListener);
		return convertView;
	}
	
	public class ListItems{
		public ImageView icon;
		public ImageView bunt;
	}
}
