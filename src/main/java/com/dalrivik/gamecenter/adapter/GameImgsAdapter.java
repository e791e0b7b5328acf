/*
 * Shows a list of image URLs, one per row, each loaded through the caller's loader. The loader
 * uses a placeholder drawable, disk caching, exact scaling, RGB_565 bitmaps and a 300 ms fade-in.
 * The topic flag, fixed at construction, picks between two row layouts that share the same image
 * id. Rows have no click handling. myNotifyDataSetChanged swaps the list reference and refreshes
 * the view.
 */
package com.dalrivik.gamecenter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.dalrivik.gamecenter.R;

import java.util.ArrayList;

public class GameImgsAdapter extends BaseAdapter{
	
	private ArrayList<String> mImgs;
	private Context mContext;
	private ImageLoadingListener mAnimateFirstListener;
	private DisplayImageOptions mOptions;
	private ImageLoader mImageLoader;
	private boolean mTopic = false;
	
	public GameImgsAdapter(Context context , ImageLoadingListener animateFirstListener , 
			ArrayList<String> imgs,ImageLoader imageLoader,boolean topic) {
		super();
		mContext = context;
		mImgs = imgs;
		mAnimateFirstListener = animateFirstListener;
		// resetViewBeforeLoading clears a recycled ImageView before the new load, so the previous
		// row's picture does not linger. Images are cached on disk only, not in memory, and each
		// fades in over 300 ms.
		mOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.img_max_default).showImageForEmptyUri(R.drawable.img_max_default).showImageOnFail(R.drawable.img_max_default).resetViewBeforeLoading().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
		mImageLoader = imageLoader;
		mTopic = topic;
	}
	
	public void myNotifyDataSetChanged(ArrayList<String> imgs) {
		// Unlike the album adapter, the previous list is left untouched rather than cleared.
		mImgs = imgs;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// The list must be non-null, as it is read without a check.
		return mImgs.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItems items = null;
		// Reuse depends on the tag being this holder; mTopic is constant, so a reused view always
		// has the matching layout.
		if(convertView != null && convertView.getTag() instanceof ListItems){
			items = (ListItems)convertView.getTag();
		}else{
			if(mTopic){
				convertView = LayoutInflater
						.from(mContext).inflate(R.layout.gameimgsitem, null);
			}else{
				convertView = LayoutInflater
						.from(mContext).inflate(R.layout.flingcalleryitem, null);
			}
			items = new ListItems();
			items.icon = (ImageView)convertView.findViewById(R.id.flingimageView);
			convertView.setTag(items);
		}
		
		String url = mImgs.get(position);
		
		mImageLoader.displayImage(url, items.icon, mOptions, mAnimateFirstListener);
		return convertView;
	}
	
	public class ListItems{
		public ImageView icon;
	}
}
