/*
 * Starts PushMsgServices by explicit component whenever this receiver gets any broadcast, tagging
 * the intent with an action string but no type extra.
 */
package com.dalrivik.gamecenter.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 发送广播进行开机启动
 */
public class MyBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, PushMsgServices.class);
        i.setAction("com.dalrivik.gamecenter.push.PushService");
		context.startService(i);
	}
}
