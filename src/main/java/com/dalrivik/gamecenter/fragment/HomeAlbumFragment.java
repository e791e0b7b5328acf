/*
 * Builds one page of a home screen that shows topic tiles, and on the first page a looping banner
 * gallery, from a HomeDataInfo supplied by the host. The page number from setCurrIndex and the
 * data from setHomeDataInfo are stored first; updateUI then copies a fixed run of topics into
 * albumItems and loads their images into the numbered slots. onCreateView calls updateUI itself,
 * so setting both values before the view exists fills the page at once; otherwise the caller must
 * call updateUI again. Taps on banners and tile buttons log an analytics event and open a list
 * screen, a game detail screen or a web link, chosen by the item's status.
 */
package com.dalrivik.gamecenter.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.L;
import com.dalrivik.gamecenter.R;
import com.dalrivik.gamecenter.DalrivikAlbumsActivity;
import com.dalrivik.gamecenter.DalrivikGameDetailActivity;
import com.dalrivik.gamecenter.DalrivikListActivity;
import com.dalrivik.gamecenter.adapter.FlingGalleryAdapter;
import com.dalrivik.gamecenter.data.GameAlbumItem;
import com.dalrivik.gamecenter.data.GameItem;
import com.dalrivik.gamecenter.data.HomeDataInfo;
import com.dalrivik.gamecenter.util.CommonUtil;
import com.dalrivik.gamecenter.widget.FlingGallery;
import com.dalrivik.gamecenter.widget.PageControlView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class HomeAlbumFragment extends DalrivikBaseFragment implements
		View.OnClickListener {
	
	private FlingGallery mFlingGallery;
	
	private RelativeLayout relativeLayout1;

	private RelativeLayout relativeLayout2;

	private RelativeLayout relativeLayout3;

	private RelativeLayout relativeLayout4;

	private RelativeLayout relativeLayout5;

	private RelativeLayout relativeLayout6;

	private ImageView imgView1;

	private ImageView imgView2;

	private ImageView imgView3;

	private ImageView imgView4;

	private ImageView imgView5;

	private ImageView imgView6;

	private TextView imgtitle1;

	private TextView imgtitle2;

	private TextView imgtitle3;

	private TextView imgtitle4;

	private TextView imgtitle5;

	private TextView imgtitle6;

	private ImageView imgView1Button;

	private ImageView imgView2Button;

	private ImageView imgView3Button;

	private ImageView imgView4Button;

	private ImageView imgView5Button;

	private ImageView imgView6Button;

	private DisplayImageOptions mImageOptions;

	private FlingGalleryAdapter mBannerAdapter;
	
	private PageControlView mControlView;

	private HomeDataInfo mDataInfo;
	
	private ArrayList<GameAlbumItem> albumItems = new ArrayList<GameAlbumItem>();

	/**
	 * Page number read by updateUI and onClick; 1 shows the banner and four tiles, 2 shows six
	 * tiles, and any other value shows five tiles plus a "more" tile.
	 */
	private int mCurrIndex = 1;
	
	/**
	 * Scratch offset into the topic list; each branch of updateUI sets it to its start index, then
	 * resets it to 0 so the same variable indexes albumItems from the first slot.
	 */
	private int pos = 0;
	public void setCurrIndex(int index) {
		this.mCurrIndex = index;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Turns off Universal Image Loader logging before any image is requested.
		L.disableLogging();
		// The default drawable stands in while loading, for an empty URI and on failure; images
		// are cached in memory and on disk, and a corner radius of 0 draws them unrounded.
		mImageOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_max_default)
				.showImageForEmptyUri(R.drawable.img_max_default)
				.showImageOnFail(R.drawable.img_max_default)
				.cacheInMemory().cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(0)).build();
		// The options are built before super.onCreate, so they exist by the time onCreateView runs
		// updateUI.
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's returned view is attached to the container
        // by the framework.
        View view = inflater.inflate(R.layout.home_album_fragment, container, false);
        initView(view);
        // Runs after initView because updateUI needs the views; if no data has been set yet it
        // does nothing.
        updateUI();
		return view;
	}
	
	private void initView(View view) {
		mFlingGallery = (FlingGallery) view.findViewById(R.id.flinggallery);
		// Lets the banner wrap from the last item back to the first.
		mFlingGallery.setIsGalleryCircular(true);
		mControlView = (PageControlView) view.findViewById(R.id.pagecontrclview);

		relativeLayout1 = (RelativeLayout) view
				.findViewById(R.id.home_img_linear1);
		relativeLayout2 = (RelativeLayout) view
				.findViewById(R.id.home_img_linear2);
		relativeLayout3 = (RelativeLayout) view
				.findViewById(R.id.home_img_linear3);
		relativeLayout4 = (RelativeLayout) view
				.findViewById(R.id.home_img_linear4);
		relativeLayout5 = (RelativeLayout) view
				.findViewById(R.id.home_img_linear5);
		relativeLayout6 = (RelativeLayout) view
				.findViewById(R.id.home_img_linear6);

		imgView1 = (ImageView) view.findViewById(R.id.home_img1);
		imgView2 = (ImageView) view.findViewById(R.id.home_img2);
		imgView3 = (ImageView) view.findViewById(R.id.home_img3);
		imgView4 = (ImageView) view.findViewById(R.id.home_img4);
		imgView5 = (ImageView) view.findViewById(R.id.home_img5);
		imgView6 = (ImageView) view.findViewById(R.id.home_img6);

		imgtitle1 = (TextView) view.findViewById(R.id.home_title1);
		imgtitle2 = (TextView) view.findViewById(R.id.home_title2);
		imgtitle3 = (TextView) view.findViewById(R.id.home_title3);
		imgtitle4 = (TextView) view.findViewById(R.id.home_title4);
		imgtitle5 = (TextView) view.findViewById(R.id.home_title5);
		imgtitle6 = (TextView) view.findViewById(R.id.home_title6);

		imgView1Button = (ImageView) view.findViewById(R.id.home_img1_button);
		imgView2Button = (ImageView) view.findViewById(R.id.home_img2_button);
		imgView3Button = (ImageView) view.findViewById(R.id.home_img3_button);
		imgView4Button = (ImageView) view.findViewById(R.id.home_img4_button);
		imgView5Button = (ImageView) view.findViewById(R.id.home_img5_button);
		imgView6Button = (ImageView) view.findViewById(R.id.home_img6_button);

		imgView1Button.setOnClickListener(this);
		imgView2Button.setOnClickListener(this);
		imgView3Button.setOnClickListener(this);
		imgView4Button.setOnClickListener(this);
		imgView5Button.setOnClickListener(this);
		imgView6Button.setOnClickListener(this);
		mFlingGallery.setOnFlingGalleryCurrenLinsener(new FlingGallery.onFlingGalleryCurrenLinsener() {
			
			@Override
			public void onCurrenLinsener(int currentPosition) {
				// Keeps the page indicator dots on the banner now showing.
				mControlView.generatePageControl(currentPosition);
			}
		});
		mFlingGallery.setOnItemClickListener(new FlingGallery.onItemClickListener() {
			
			@Override
			public void onItemClick(int mCurrentPosition) {
				try {
					// Event ids are 1-based, so position 0 logs "banner_1".
					MobclickAgent.onEvent(getActivity(), "banner_"+(mCurrentPosition+1));	
					// Status 0 opens a list screen, 1 a game detail screen built from the banner's
					// id and title, 2 the banner URL with ACTION_VIEW; other values do nothing.
					int status = mDataInfo.getBannerList().get(mCurrentPosition).getStatus();
					switch (status) {
					case 0:
						Intent intent_a = new Intent(getActivity(),DalrivikListActivity.class);
						intent_a.putExtra("title", mDataInfo.getBannerList().get(mCurrentPosition).getTitle());
						intent_a.putExtra("id", mDataInfo.getBannerList().get(mCurrentPosition).getId());
						intent_a.putExtra("top", -100);
						startActivity(intent_a);
						break;
					case 1:
						GameItem game = new GameItem();
						game.setId(mDataInfo.getBannerList().get(mCurrentPosition).getId());
						game.setGameName(mDataInfo.getBannerList().get(mCurrentPosition).getTitle());
						Intent detail_intent = new Intent(getActivity(), DalrivikGameDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("gameItem", game);
						detail_intent.putExtras(bundle);
						startActivity(detail_intent);
						break;
					case 2:
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						// Prints the banner link to standard output before opening it.
						System.out.println("----lianjie+"+mDataInfo.getBannerList().get(mCurrentPosition).getUrl());
						Uri content_url = Uri
								.parse(mDataInfo.getBannerList().get(mCurrentPosition).getUrl());
						intent.setData(content_url);
						startActivity(intent);
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Only stores the data; nothing is redrawn until updateUI is called.
	 */
	public void setHomeDataInfo(HomeDataInfo dataInfo) {
		this.mDataInfo = dataInfo;
	}

	// Each page shows its own slice of the topic list: page 1 from 0, page 2 from 4, others from 10.
	public void updateUI() {
		// Returns quietly before the view is built (gallery null) or before data arrives.
		if (mFlingGallery != null && mDataInfo != null) {
			// Each run fills the slots from the current data only.
			albumItems.clear();
			switch (mCurrIndex) {
			case 1:
				if (mDataInfo.getBannerList() != null
						&& mDataInfo.getBannerList().size() > 0) {
					// The adapter is created once and later given the new banner list, so repeated
					// updates reuse the same adapter.
					if (mBannerAdapter == null) {
						mBannerAdapter = new FlingGalleryAdapter(
								getActivity(), mDisplayListener,
								mDataInfo.getBannerList(), mImageLoader, false);
					} else {
						mBannerAdapter.myNotifyDataSetChanged(mDataInfo.getBannerList());
					}
					// Indicator count matches the banner list, and the highlight restarts at the
					// first dot since the gallery is reassigned.
					mControlView.setCount(mDataInfo.getBannerList().size());
					mControlView.generatePageControl(0);
					mFlingGallery.setAdapter(mBannerAdapter);
					mFlingGallery.startAutoPlay();
				}
				// Page 1 uses only four tiles, so slots five and six are hidden.
				relativeLayout5.setVisibility(View.GONE);
				relativeLayout6.setVisibility(View.GONE);
				// Requires at least four topics; a shorter list throws an
				// IndexOutOfBoundsException that is not caught here.
				albumItems.add(mDataInfo.getTopicList().get(pos));
				albumItems.add(mDataInfo.getTopicList().get(pos+1));
				albumItems.add(mDataInfo.getTopicList().get(pos+2));
				albumItems.add(mDataInfo.getTopicList().get(pos+3));
				pos = 0;
				mImageLoader.displayImage(albumItems.get(pos)
						.getImg(), imgView1, mImageOptions);
				mImageLoader.displayImage(albumItems.get(pos+1)
						.getImg(), imgView2, mImageOptions);
				mImageLoader.displayImage(albumItems.get(pos+2)
						.getImg(), imgView3, mImageOptions);
				mImageLoader.displayImage(albumItems.get(pos+3)
						.getImg(), imgView4, mImageOptions);
				imgView5Button.setVisibility(View.GONE);
				imgView6Button.setVisibility(View.GONE);
				break;
			case 2:
				// The banner gallery appears only on page 1.
				mFlingGallery.setVisibility(View.GONE);
				pos = 4;
				// Reads topics 4 to 9, so the list must hold at least ten entries.
				albumItems.add(mDataInfo.getTopicList().get(pos));
				albumItems.add(mDataInfo.getTopicList().get(pos+1));
				albumItems.add(mDataInfo.getTopicList().get(pos+2));
				albumItems.add(mDataInfo.getTopicList().get(pos+3));
				albumItems.add(mDataInfo.getTopicList().get(pos+4));
				albumItems.add(mDataInfo.getTopicList().get(pos+5));
				pos = 0;
				// The sixth slot still shows an image on page 2, but its title is hidden.
				imgtitle6.setVisibility(View.GONE);
				mImageLoader.displayImage(albumItems.get(pos)
						.getImg(), imgView1, mImageOptions);
				mImageLoader.displayImage(albumItems.get(pos+1)
						.getImg(), imgView2, mImageOptions);
				mImageLoader.displayImage(albumItems.get(pos+2)
						.getImg(), imgView3, mImageOptions);
				mImageLoader.displayImage(albumItems.get(pos+3)
						.getImg(), imgView4, mImageOptions);
				mImageLoader.displayImage(albumItems.get(pos+4)
						.getImg(), imgView5, mImageOptions);
				mImageLoader.displayImage(albumItems.get(pos+5)
						.getImg(), imgView6, mImageOptions);
				break;
			default:
				mFlingGallery.setVisibility(View.GONE);
				pos = 10;
				// Reads topics 10 to 14, so the list must hold at least fifteen entries.
				albumItems.add(mDataInfo.getTopicList().get(pos));
				albumItems.add(mDataInfo.getTopicList().get(pos+1));
				albumItems.add(mDataInfo.getTopicList().get(pos+2));
				albumItems.add(mDataInfo.getTopicList().get(pos+3));
				albumItems.add(mDataInfo.getTopicList().get(pos+4));
				pos = 0;
				// Slot six shows the "more" text instead of a topic, and no image is loaded into
				// it.
				imgtitle6.setText(getActivity().getString(R.string.more));
				mImageLoader.displayImage(albumItems.get(pos)
						.getImg(), imgView1, mImageOptions);
				mImageLoader.displayImage(albumItems.get(pos+1)
						.getImg(), imgView2, mImageOptions);
				mImageLoader.displayImage(albumItems.get(pos+2)
						.getImg(), imgView3, mImageOptions);
				mImageLoader.displayImage(albumItems.get(pos+3)
						.getImg(), imgView4, mImageOptions);
				mImageLoader.displayImage(albumItems.get(pos+4)
						.getImg(), imgView5, mImageOptions);
				break;
			}
		}
	}


	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void networkRetry() {
	}

	@Override
	public void onClick(View v) {
		// Each button reads albumItems by slot index, so a tap before updateUI has filled the list
		// throws IndexOutOfBoundsException.
		int status;
		switch (v.getId()) {
		case R.id.home_img1_button:
			status = albumItems.get(0).getStatus();
			setImgClick(status,albumItems.get(0));
			MobclickAgent.onEvent(getActivity(),
			(mCurrIndex ==1?"ZT_1":mCurrIndex+"ZT_1"));
			break;
		case R.id.home_img2_button:
			status = albumItems.get(1).getStatus();
			setImgClick(status,albumItems.get(1));
			MobclickAgent.onEvent(getActivity(),
			(mCurrIndex ==1?"ZT_2":mCurrIndex+"ZT_2"));
			break;
		case R.id.home_img3_button:
			status = albumItems.get(2).getStatus();
			setImgClick(status,albumItems.get(2));
			MobclickAgent.onEvent(getActivity(),
			(mCurrIndex ==1?"ZT_3":mCurrIndex+"ZT_3"));
			break;
		case R.id.home_img4_button:
			status = albumItems.get(3).getStatus();
			setImgClick(status,albumItems.get(3));
			MobclickAgent.onEvent(getActivity(),
			(mCurrIndex ==1?"ZT_4":mCurrIndex+"ZT_4"));
			break;
		// On page 1 this button is hidden, so index 4 is read only on pages that loaded at least
		// five topics.
		case R.id.home_img5_button:
			status = albumItems.get(4).getStatus();
			setImgClick(status,albumItems.get(4));
			MobclickAgent.onEvent(getActivity(),
			(mCurrIndex ==1?"ZT_5":mCurrIndex+"ZT_5"));
			break;
		case R.id.home_img6_button:
			// Page 3 holds only five topics, so the sixth button opens the full album list instead
			// of a topic.
			if (mCurrIndex == 3) {
				Intent intent = new Intent(getActivity(),DalrivikAlbumsActivity.class);
				intent.putExtra("title", "更多专题");
				startActivity(intent);
				// mCurrIndex is 3 in this branch, so the logged id is "3ZT_more".
				MobclickAgent.onEvent(getActivity(),
				(mCurrIndex ==1?"ZT_3":mCurrIndex+"ZT_more"));
			}else {
				status = albumItems.get(5).getStatus();
				setImgClick(status,albumItems.get(5));
				MobclickAgent.onEvent(getActivity(),
				(mCurrIndex ==1?"ZT_6":mCurrIndex+"ZT_6"));
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shares its status codes with the banner click: 0 opens the list screen with the item's title
	 * and id, 1 the game detail screen, 2 the item URL; unknown values are ignored.
	 */
	public void setImgClick(int status,GameAlbumItem albumItem) {
		switch (status) {
		case 0:
			// Passes the same extras as a banner with status 0, including a "top" value of -100.
			Intent intent_a = new Intent(getActivity(),DalrivikListActivity.class);
			intent_a.putExtra("title", albumItem.getTitle());
			intent_a.putExtra("id", albumItem.getId());
			intent_a.putExtra("top", -100);
			startActivity(intent_a);
			break;
		case 1:
			GameItem game = new GameItem();
			// Only id and name are filled in; the detail screen receives this partial GameItem as
			// a serializable extra.
			game.setId(albumItem.getId());
			game.setGameName(albumItem.getTitle());
			Intent detail_intent = new Intent(getActivity(), DalrivikGameDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("gameItem", game);
			detail_intent.putExtras(bundle);
			startActivity(detail_intent);
			break;
		case 2:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri
					.parse(albumItem.getUrl());
			intent.setData(content_url);
			// A link that no installed app handles leaves the tap without effect.
			CommonUtil.startActivity(getActivity(), intent);
			break;
		default:
			break;
		}
	}
	
}
