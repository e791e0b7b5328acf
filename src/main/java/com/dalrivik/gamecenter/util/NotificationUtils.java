/*
 * Posts two status-bar notifications. One is an update reminder with a custom layout that opens
 * the update list; the other is a push message that opens the home screen with a push_tag extra.
 * Each uses a fixed notification id, so a new post replaces the previous one of its kind. Both are
 * auto-cancelled, so a tap dismisses them.
 */
package com.dalrivik.gamecenter.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.dalrivik.gamecenter.R;
import com.dalrivik.gamecenter.DalrivikHomeActivity;
import com.dalrivik.gamecenter.DalrivikUpdateListActivity;
import com.dalrivik.gamecenter.data.GameItem;

public class NotificationUtils {

	/**
	 * 有新的更新提醒
	 * 
	 * @param context
	 */
	public static void notificationUpdate(Context context, int count) {
		// Nothing is posted unless the user's update-notify preference is on.
		boolean isNot = DalrivikPrefences.getAppUpdateNotify(context);
		if (isNot) {
			
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification ndown;
			ndown = new Notification(R.drawable.noti_downloads_samll,
					context.getString(R.string.dalrivik_update_notification_tips),
					System.currentTimeMillis());
			ndown.contentView = new RemoteViews(context.getPackageName(),
					R.layout.notification);
			ndown.contentView.setImageViewResource(R.id.notification_icon,
					R.drawable.noti_update);
			// The custom view shows the message line and hides its progress bar; count is passed
			// as the format argument of the title string resource.
			ndown.contentView.setViewVisibility(R.id.notification_msg, View.VISIBLE);
			ndown.contentView.setTextViewText(R.id.notification_title,
					context.getString(R.string.dalrivik_update_notification_title, count));
			ndown.contentView.setTextViewText(R.id.notification_msg,
					context.getString(R.string.dalrivik_update_notification_msg));
			ndown.contentView
					.setViewVisibility(R.id.notification_progress, View.GONE);

			Intent intentd = new Intent();
			intentd.setClass(context, DalrivikUpdateListActivity.class);
			// CLEAR_TOP with SINGLE_TOP brings an existing update list to the front instead of
			// stacking a new one. FLAG_UPDATE_CURRENT reuses the PendingIntent for request code 0
			// and refreshes its extras.
			intentd.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentd.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intentd, PendingIntent.FLAG_UPDATE_CURRENT);
			ndown.contentIntent = pendingIntent;
			// Assigns rather than ORs, so auto-cancel is the only flag set.
			ndown.flags = ndown.FLAG_AUTO_CANCEL;
			mNotificationManager.notify(1000,
					ndown);

		}
	}
	
	/**
	 * 有新的消息推荐
	 * 
	 * @param context
	 */
	public static void notificationPush(Context context,GameItem pushItem) {
			
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification ndown;
			ndown = new Notification(R.drawable.noti_downloads_samll,
							"精选游戏出炉",
					System.currentTimeMillis());

			Intent intentd = new Intent();
			intentd.setClass(context, DalrivikHomeActivity.class);
			// The home screen receives push_tag as true. pushItem must be non-null, since its
			// title becomes the notification title below.
			intentd.putExtra("push_tag", true);
			intentd.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentd.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intentd, PendingIntent.FLAG_UPDATE_CURRENT);
			ndown.setLatestEventInfo(context, pushItem.getTitle(), "点击进入游戏详情", pendingIntent);
			ndown.flags = ndown.FLAG_AUTO_CANCEL;
			mNotificationManager.notify(-1001,
					ndown);
			Log.e("LYS====>", "===============4444444444444444444444444444444444...");
	}

}
