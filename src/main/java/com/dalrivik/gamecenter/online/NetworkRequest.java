/*
 * Carries one request and, later, its result. The sender sets the type, the parameters and an
 * Observer. DataCacheService then handles the request, sets its status and passes the result to
 * notifyObservers, which reaches every observer.
 */
package com.dalrivik.gamecenter.online;

import java.util.Observable;

/**
 * One request for DataCacheService: its type picks the server call in DataCacheEventHandler, the
 * other fields are that call's parameters. Status 1 = ok, 0 = failed (the default).
 */
public class NetworkRequest extends Observable {
	private int requestType;
	private int requestStatus = 0;
	/**
	 * In GameDetaiFragment this is the GameItem itself, and the observer reads the outcome back
	 * from it.
	 */
	private Object data;
	private int id;
	private int page;
	/**
	 * Starts at -1, whereas id and page start at 0, so a top that was never set can be told apart
	 * from a real value.
	 */
	private int top = -1;
	private String key;

	public NetworkRequest(int requestType) {
		this.requestType = requestType;
	}

	/**
	 * Marks the request changed first, or Observable would tell no observer.
	 */
	@Override
	public void notifyObservers(Object data) {
		setChanged();
		super.notifyObservers(data);
	}

	public int getRequestType() {
		return requestType;
	}

	public int getRequestStatus() {
		return requestStatus;
	}

	public void setRequestStatus(int requestStatus) {
		this.requestStatus = requestStatus;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
