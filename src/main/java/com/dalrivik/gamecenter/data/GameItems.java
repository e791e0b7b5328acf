/*
 * Plain holder for one page of games. count is the total number of hits, so it can be larger than
 * arrayList.size().
 */
package com.dalrivik.gamecenter.data;

import java.util.ArrayList;

/**
 * A page of games with the id of the list it belongs to and, for searches, the total hit count.
 */
public class GameItems {
	/**
	 * Stays null until set, because nothing here creates the list.
	 */
	private ArrayList<GameItem> arrayList;
	private int id;
	private int count;

	public ArrayList<GameItem> getArrayList() {
		return arrayList;
	}

	public void setArrayList(ArrayList<GameItem> arrayList) {
		this.arrayList = arrayList;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
