/*
 * Holds one tile as parsed from the server. The image, title, pinyin and synopsis are for display,
 * while id, status and url together decide what tapping the tile opens.
 */
package com.dalrivik.gamecenter.data;

/**
 * A banner, topic, category or album tile. status: 0 opens the game list of subject id, 1 the
 * game detail of game id, 2 the url.
 */
public class GameAlbumItem {
	private int id;
	private String img;
	/**
	 * Decides which other field is read on a tap: status 2 reads url, and 0 or 1 read id.
	 */
	private int status;
	private String url;
	private String title;
	private String pinyin;
	private String synopsis;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getSynopsis() {
		return synopsis;
	}

	public void setSynopsis(String synopsis) {
		this.synopsis = synopsis;
	}
}
