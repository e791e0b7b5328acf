/*
 * On each connectivity broadcast, checks the active network and starts the push service. When
 * offline, it passes a type -1 extra, which the service treats as a request to cancel its alarm.
 * When a connected network differs in type from the last one seen, it passes no extra, so the
 * service fetches and reschedules.
 */
package com.dalrivik.gamecenter.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * 监听网络改变事件，并启动相应的任务
 */
public class MyConnectionReceiver extends BroadcastReceiver {
	
	/**
	 * Type of the last connected network seen by this process; -1 stands for none recorded.
	 */
	private static int lastType = -1;

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();

		if (info == null || !info.isConnected()) {
			Log.e("LYS====>", "=====================111111111>MyConnectionReceiver");
			// Offline has no type, so the next connection starts the service whatever its type.
			lastType = -1;
			Intent i = new Intent(context, PushMsgServices.class);
			i.putExtra("type", -1);		
            context.startService(i);   
			return;
		}

		int curType = info.getType();
		// Repeated broadcasts for the same connected type, e.g. two in a row for wifi, start the
		// service only once.
		if (curType != lastType) {
			// 当前的网络和上一次的不一致
			if (info.isConnected()) {
				// 网络变得可用了
                Intent i = new Intent(context, PushMsgServices.class);
                context.startService(i);
			} else {
				Log.e("LYS====>",
						"================>  " + info.getTypeName() + " status"
								+ info.getDetailedState());
			}
			// 记录下状态
			lastType = curType;
		}

	}

}
