/*
 * Shows a splash image and then, on devices reporting SDK level 10 or higher, sends the
 * installed-app list as a game-update request through DataCacheService. The request's observer
 * posts to mHandler when data arrives or the request reports an error status, and the handler is
 * also messaged at once when there is no network. The handler creates the shortcut if needed,
 * starts DalrivikHomeActivity and finishes. Below level 10 it only shows a toast and finishes.
 * Back presses are ignored, and the decoded splash bitmap is recycled in onDestroy.
 */
package com.dalrivik.gamecenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalrivik.gamecenter.data.Constants;
import com.dalrivik.gamecenter.online.DataCacheService;
import com.dalrivik.gamecenter.online.NetworkRequest;
import com.dalrivik.gamecenter.util.CommonUtil;
import com.dalrivik.gamecenter.util.NetWorkManager;
import com.dalrivik.gamecenter.util.DalrivikPrefences;
import com.dalrivik.gamecenter.widget.DalrivikToast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Observable;
import java.util.Observer;

public class SplashActivity  extends Activity {
	private ImageView loadingIcon;
	private AnimationDrawable ad;
	private DataCacheService mCacheService;
	public NetWorkManager mNetWorkManager;
	private Bitmap  mBitmap;
	/**
	 * Message 1 means data arrived or there is no network, and message 0 means the request failed;
	 * both take the same path to the home screen. Being created on the main thread, the handler
	 * runs there, so observer callbacks are passed on through messages.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				intentHomeActivity();
				finish();
				break;
			case 1:
				intentHomeActivity();
				finish();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);
		final ImageView imageView = (ImageView) findViewById(R.id.welcome_img);
		// The raw stream is closed right after decoding, and the bitmap is kept in mBitmap so
		// onDestroy can recycle it.
		InputStream splashStream = this.getResources().openRawResource(R.drawable.splash_loading);
		mBitmap = BitmapFactory.decodeStream(splashStream);
		try {
			splashStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		imageView.setImageBitmap(mBitmap);
		//加载图标不显示，直接隐藏
		loadingIcon = (ImageView) findViewById(R.id.splash_loading_img);
		loadingIcon.setVisibility(View.GONE);
		
		DalrivikPrefences.getCreateGuiedPrompt(this);
		mCacheService = DataCacheService
				.getServiceInstance(SplashActivity.this);
		mNetWorkManager = new NetWorkManager(this);
		// Below level 10 no request is sent and the splash closes after the toast.
		if (Build.VERSION.SDK_INT >= 10) {
			getManagerUpdateNum();
		} else {
			DalrivikToast.make(getBaseContext(), "你的系统版本过低不能使用本软件！",
					Toast.LENGTH_LONG);
			finish();
		}
	}
	@Override  
    public void onBackPressed() {  
		//加载时屏蔽返回键
		
    }
	private void getManagerUpdateNum() {
		getOnlineData();
	}
	private void getOnlineData() {
		if (mNetWorkManager.isNetworkConnected()) {
			final NetworkRequest request = new NetworkRequest(Constants.TYPE_GAME_UPDATE);
			request.setData(CommonUtil.getAllApps(getApplication()));
			request.addObserver(new Observer() {

				@Override
				public void update(Observable observable, Object data) {
					// When data is null and the status is anything other than error, no message is
					// sent and the splash stays until a later notification arrives.
					if (data != null) {
						// The data goes in obj and the request id in arg1, although handleMessage
						// reads neither.
						Message msg = Message.obtain(mHandler, 1, data);
						msg.arg1 = request.getId();
						mHandler.sendMessage(msg);
					} else {
						if (request.getRequestStatus() == Constants.STATUS_ERROR) {
							Message msg = Message.obtain(mHandler,
									0);
							mHandler.sendMessage(msg);
						}
					}
				}
			});
			// Handing the request to the cache service is what eventually triggers the observer
			// above.
			mCacheService.setRequest(request);
		} else {
			//不能联网的情况下直接进入首页
			mHandler.sendEmptyMessage(1);
		}
	}

	public void intentHomeActivity() {
		cerateShortCut();
		Intent intent = new Intent(SplashActivity.this, DalrivikHomeActivity.class);
		startActivity(intent);
	}

	public void cerateShortCut() {
		// The shortcut is added only when the stored flag says it has not been created yet.
		if (!DalrivikPrefences.getCreateShortcut(SplashActivity.this)) {
			CommonUtil.addShortcut(SplashActivity.this);
		}
	}
	
	@Override
	protected void onDestroy() {
		// The null check covers the case where decodeStream returned null.
		if (mBitmap != null) 
			mBitmap.recycle();
		super.onDestroy();
	}
}
