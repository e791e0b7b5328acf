/*
 * Pairs two GameAlbumItem slots, one and tow, with an isFill flag. The class only stores and
 * returns these values; callers decide what fills them and when isFill is set.
 */
package com.dalrivik.gamecenter.data;

public class GameAlbums {
	
	private boolean isFill;
	private GameAlbumItem oneAlbumItem;
	
	private GameAlbumItem towAlbumItem;

	public boolean isFill() {
		return isFill;
	}

	public void setFill(boolean isFill) {
		this.isFill = isFill;
	}

	public GameAlbumItem getOneAlbumItem() {
		return oneAlbumItem;
	}

	public void setOneAlbumItem(GameAlbumItem oneAlbumItem) {
		this.oneAlbumItem = oneAlbumItem;
	}

	public GameAlbumItem getTowAlbumItem() {
		return towAlbumItem;
	}

	public void setTowAlbumItem(GameAlbumItem towAlbumItem) {
		this.towAlbumItem = towAlbumItem;
	}
	
	

}
