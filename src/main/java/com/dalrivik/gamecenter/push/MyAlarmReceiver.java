/*
 * Receives alarm broadcasts and ignores them, since onReceive has an empty body.
 */
package com.dalrivik.gamecenter.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
