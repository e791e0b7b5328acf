/*
 * Process-wide singleton that owns the request queue and the single worker thread that drains it.
 * Callers enqueue NetworkRequest objects with setRequest, and the handler started on construction
 * pops them through popRequest in order.
 */
package com.dalrivik.gamecenter.online;

import android.content.Context;

public class DataCacheService {
	// singleton class
	private static DataCacheService instance = null;
	private CacheQueue requestQueueList = new CacheQueue();

	protected Context mContext = null;
	private DataCacheEventHandler requestHandler;

	private DataCacheService(Context context) {
		mContext = context;
		init();
	}

	/**
	 * The context from the first call is kept; contexts passed by later callers are ignored unless
	 * setAppContext replaces it.
	 */
	public static synchronized DataCacheService getServiceInstance(Context context) {
		if (instance == null) {
			instance = new DataCacheService(context);
		}
		return instance;
	}

	public void init() {
		if (requestHandler == null) {
			requestHandler = new DataCacheEventHandler(this);
			requestHandler.start();
		}
	}

	public void setAppContext(Context context) {
		if (mContext != context) {
			mContext = context;
		}
	}

	public Object popRequest() throws InterruptedException {
		return requestQueueList.popRequest(0);

	}

	public void destroy() {
		requestHandler.running = false;
		requestHandler.interrupt();
	}

	@Override
	public void finalize() {
		destroy();// 调用destroy 方法
		try {
			super.finalize();
		} catch (Throwable e) {

		}
	}

	public void setRequest(NetworkRequest request) {
		requestQueueList.pushRequest(request);
	}

}
