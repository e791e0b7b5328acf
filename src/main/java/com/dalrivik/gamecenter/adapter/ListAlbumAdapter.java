/*
 * Binds album rows for a list, where each row shows either one wide image or up to two
 * side-by-side images, chosen by the row's fill flag. getView reuses or builds a row and keeps its
 * view lookups in a holder stored as the view's tag. setItmeData then switches which of the two
 * layouts is visible, loads images through the shared ImageLoader with the shared display options,
 * and attaches tap listeners. Each tap goes through setImgClick, which uses the item's status code
 * to open a list screen, a game detail screen or a web link.
 */
package com.dalrivik.gamecenter.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrivik.gamecenter.R;
import com.dalrivik.gamecenter.DalrivikGameDetailActivity;
import com.dalrivik.gamecenter.DalrivikListActivity;
import com.dalrivik.gamecenter.data.GameAlbumItem;
import com.dalrivik.gamecenter.data.GameAlbums;
import com.dalrivik.gamecenter.data.GameItem;
import com.dalrivik.gamecenter.util.CommonUtil;

import java.util.ArrayList;

public class ListAlbumAdapter extends BaseAdapter {
    private  Context mContext;
    /**
     * The caller's list is kept as given, not copied, so changes the caller makes to it appear on
     * the next getCount and getView.
     */
    private ArrayList<GameAlbums> mAlbums;
    private DisplayImageOptions mOptions;
    private ImageLoader mImageLoader;
    public ListAlbumAdapter(Context context, ArrayList<GameAlbums> albums, DisplayImageOptions options, ImageLoader imageLoader) {
       mContext = context;
        mAlbums = albums;
        mOptions = options;
        mImageLoader = imageLoader;
    }
    
    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never asked for a position and never
        // reads the null list.
        return mAlbums != null ? mAlbums.size() : 0;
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
    public View getView(int position, View contentView, ViewGroup parent) {
        ListItems items = null;
        // A view is reused only when its tag is this adapter's holder; any other view is dropped
        // and a fresh row is inflated.
        if (contentView != null && (contentView.getTag() instanceof ListItems)) {
            items = (ListItems) contentView.getTag();
        } else {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.albums_item, null);
            items = new ListItems();
            items.maxLayout = (RelativeLayout) contentView.findViewById(R.id.max_linear);
            items.minLayout = (LinearLayout) contentView.findViewById(R.id.min_linears);
            items.maxImage = (ImageView) contentView.findViewById(R.id.max_img);
            items.oneImage = (ImageView) contentView.findViewById(R.id.one_img);
            items.towImage = (ImageView) contentView.findViewById(R.id.tow_img);
            items.oneLayout = (RelativeLayout) contentView.findViewById(R.id.one_img_linear);
            items.towLayout = (RelativeLayout) contentView.findViewById(R.id.tow_img_linear);
            items.maxTitle = (TextView) contentView.findViewById(R.id.max_title);
            items.oneTitle = (TextView) contentView.findViewById(R.id.one_title);
            items.towTitle = (TextView) contentView.findViewById(R.id.tow_title);
            items.maxImageBut = (ImageView) contentView.findViewById(R.id.max_img_button);
            items.oneImageBut = (ImageView) contentView.findViewById(R.id.one_img_button);
            items.towImageBut = (ImageView) contentView.findViewById(R.id.tow_img_button);
            // Storing the holder in the tag lets later calls for this recycled view skip every
            // findViewById lookup.
            contentView.setTag(items);
        }
        // The position must be below getCount, which keeps it inside mAlbums.
        final GameAlbums itemAlbums = mAlbums.get(position);
        setItmeData(itemAlbums, items);
        return contentView;
    }
    
    /**
     * Rows are recycled, so both branches set the visibility of both layouts and attach new
     * listeners; leftover state from the row last shown in this view would otherwise show through.
     */
    private void setItmeData(final GameAlbums gameAlbums, final ListItems items) {
        // In fill mode only the first item is shown, as the large image, and any second item is
        // ignored.
        if (gameAlbums.isFill()) {
            items.minLayout.setVisibility(View.GONE);
            items.maxLayout.setVisibility(View.VISIBLE);
            final GameAlbumItem albumItem = gameAlbums.getOneAlbumItem();
            mImageLoader.displayImage(albumItem.getImg(), items.maxImage, mOptions);
            items.maxImageBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setImgClick(albumItem.getStatus(), albumItem);
                }
            });
        } else {
            items.minLayout.setVisibility(View.VISIBLE);
            items.maxLayout.setVisibility(View.GONE);
            // In two-slot mode the first item must be non-null, because its image is read without
            // a check.
            final GameAlbumItem oneAlbum = gameAlbums.getOneAlbumItem();
            final GameAlbumItem towAlbum = gameAlbums.getTowAlbumItem();
            mImageLoader.displayImage(oneAlbum.getImg(), items.oneImage, mOptions);
            items.oneImageBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setImgClick(oneAlbum.getStatus(), oneAlbum);
                }
            });
            // The second slot is shown only when its item exists and has a non-empty image; for
            // example, an image value of "" takes the else branch and hides the slot.
            if (towAlbum != null && towAlbum.getImg()!= null && !towAlbum.getImg().equals("")) {
                items.towLayout.setVisibility(View.VISIBLE);
                mImageLoader.displayImage(towAlbum.getImg(), items.towImage, mOptions);
                items.towImageBut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       setImgClick(towAlbum.getStatus(), towAlbum);
                    }
                });
            } else {
                // INVISIBLE, unlike GONE, keeps the slot's space in the layout while hiding it.
                items.towLayout.setVisibility(View.INVISIBLE);
            }
        }
        
    }
    
    /**
     * Status 0 opens the list screen, 1 opens the game detail screen, 2 opens the item's URL, and
     * any other value does nothing.
     */
    public void setImgClick(int status, GameAlbumItem albumItem) {
        switch(status) {
        case 0:
            Intent intent_a = new Intent(mContext,DalrivikListActivity.class);
            intent_a.putExtra("title",albumItem.getTitle());
            intent_a.putExtra("id",albumItem.getId());
            // A fixed value of -100 is passed under "top" with the title and id.
            intent_a.putExtra("top",-100);
            mContext.startActivity(intent_a);
            break;
        case 1:
            // Only the id and name are set on this GameItem, so the detail screen gets just those
            // two fields from it.
            GameItem game = new GameItem();
            game.setId(albumItem.getId());
            game.setGameName(albumItem.getTitle());
            
            Intent detail_intent = new Intent(mContext,DalrivikGameDetailActivity.class);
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
            // A link that no installed app handles leaves the tap without effect.
            CommonUtil.startActivity(mContext, intent);
            break;
        }
        
    }
    
    /**
     * Holds the looked-up child views of one row so a recycled row can be bound again without
     * searching its view tree.
     */
    class ListItems {
        public RelativeLayout maxLayout;
        public LinearLayout minLayout;
        public ImageView maxImage;
        public ImageView oneImage;
        public ImageView towImage;
        public ImageView maxImageBut;
        public ImageView oneImageBut;
        public ImageView towImageBut;
        public RelativeLayout oneLayout;
        public RelativeLayout towLayout;
        public TextView maxTitle;
        public TextView oneTitle;
        public TextView towTitle;
    }
    
}
