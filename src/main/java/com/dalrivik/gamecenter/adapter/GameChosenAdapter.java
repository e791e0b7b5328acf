/*
 * Binds game items into rows of a chosen-games list: title, time text, a date converted from a
 * compact yyyyMMdd string to a year-month-day display, a preview image and a description. Tapping
 * the row's top tip picture logs an event and opens the game detail screen. The full constructor
 * takes the image options and loader from the caller. The short one uses the ImageLoader singleton
 * and leaves the data and options unset, and the data is then supplied through setData. A null
 * list counts as empty, so rows are only filled once data exists.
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
import com.dalrivik.gamecenter.util.CommonUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GameChosenAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<GameItem> mData;

	private ImageLoader mImageLoader;
	private ImageLoadingListener mAnimateFirstListener;
	private DisplayImageOptions mOptions;

	public GameChosenAdapter(Context context,ArrayList<GameItem> data,ImageLoadingListener animateFirstListener,
			DisplayImageOptions options,ImageLoader imageLoader) {
		mContext = context;
		mData = data;
		mImageLoader = imageLoader;
		mAnimateFirstListener = animateFirstListener;
		mOptions = options;
	}

	/**
	 * Only the context and the shared image loader are set here; the data is supplied later
	 * through setData.
	 */
	public GameChosenAdapter(Context context) {
		mContext = context;
		mImageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the view to refresh.
	 */
	public void setData(ArrayList<GameItem> data){
		mData = data;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, which keeps the view empty until setData is called.
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A non-null convertView is assumed to come from this adapter, and its holder is read back
		// without a type check.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.chosen_list_items_v2, null);
			mHolder.today_time = (TextView) convertView
					.findViewById(R.id.today_time);
			mHolder.chosen_title = (TextView) convertView
					.findViewById(R.id.chosen_title);
			mHolder.chosen_date = (TextView) convertView
					.findViewById(R.id.chosen_date);
			mHolder.chosen_image = (ImageView) convertView
					.findViewById(R.id.chosen_image);
			mHolder.chosen_des = (TextView) convertView
					.findViewById(R.id.chosen_des);
			mHolder.chosen_datail_info_rl = convertView.findViewById(R.id.chosen_datail_info_rl);
			mHolder.top_tip_pic = convertView.findViewById(R.id.top_tip_pic);
			// The holder is stored under the R.id.listview key instead of the plain tag, and
			// getView reads it back with that same key.
			convertView.setTag(R.id.listview, mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag(R.id.listview);
		}
		if (mData != null) {
			fillData(mHolder, position);
		}
		return convertView;
	}

	class ViewHolder {
		TextView today_time;
		TextView chosen_title;
		TextView chosen_date;
		ImageView chosen_image;
		TextView chosen_des;
		View chosen_datail_info_rl;
		View top_tip_pic;
	}

	private void fillData(ViewHolder mHolder, int position) {
		final GameItem item = mData.get(position);
		mHolder.chosen_title.setText(item.getTitle());
		// Example: a yyyyMMdd value is parsed, then shown as year, month and day joined with the
		// 年, 月 and 日 characters.
		SimpleDateFormat itemDateFormat = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy年MM月dd日");
		mHolder.today_time.setText(item.getTime());
		// Defaults to the current time, so a date string that fails to parse shows today's date
		// instead.
		Date updateDate = new Date();
		try {
			updateDate = itemDateFormat.parse(item.getDate());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		mHolder.chosen_date.setText(displayFormat.format(updateDate));
		// No loading listener is passed here, unlike the other adapters.
		mImageLoader.displayImage(item.getGamePrvImg(), mHolder.chosen_image,mOptions);
		mHolder.chosen_des.setText(item.getGameInstruction());
		// Re-registered on each bind so the click opens the item currently bound to this recycled
		// row.
		mHolder.top_tip_pic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "j_click");
				Intent intent = new Intent(mContext,
					DalrivikGameDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("gameItem",
						item);
				intent.putExtras(bundle);
				CommonUtil.startActivity(mContext,intent);
			}
		});
	}
}
