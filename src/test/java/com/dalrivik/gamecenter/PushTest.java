/*
 * Tests for the push path: PushMsgServices fetches the daily game, posts a notification with id
 * -1001, stores the pushed game id and schedules its next run; the boot and connectivity receivers
 * start it. runService starts the service the way the system would, then gives its fetch thread
 * time before the assertions. State kept in DalrivikPrefences decides whether a later run posts
 * again.
 */
package com.dalrivik.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dalrivik.gamecenter.push.MyBootReceiver;
import com.dalrivik.gamecenter.push.MyConnectionReceiver;
import com.dalrivik.gamecenter.push.PushMsgServices;
import com.dalrivik.gamecenter.util.DalrivikPrefences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class PushTest extends AppHarness {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/** What Android does with a start request: the service runs; its fetch thread is waited for. */
	private void runService(Intent intent) throws Exception {
		Robolectric.buildService(PushMsgServices.class, intent).create().startCommand(0, 1);
		// The fetch runs off the main thread, so the test sleeps. The idleUntil with an
		// always-true condition only lets work the thread posted to the main looper run.
		Thread.sleep(1500);
		idleUntil(() -> true, 1000);
	}

	@Test
	public void aNewerDailyGameIsPushedOnceAndOpensTheChosenTab() throws Exception {
		long before = System.currentTimeMillis();
		runService(new Intent(app, PushMsgServices.class));
		Notification push = shadowOf(notifications).getNotification(-1001);
		assertNotNull(push);
		// Game 114 is the last entry of the daily list, as RequestLayerTest also shows.
		assertEquals(114, DalrivikPrefences.getPushGameId(app));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		// The next run is scheduled no earlier than INTERVAL after the start time taken before the
		// service ran.
		assertTrue(alarm.triggerAtTime >= before + PushMsgServices.INTERVAL);

		// The notification's saved intent opens the home activity on tab 2.
		Intent open = shadowOf(push.contentIntent).getSavedIntent();
		DalrivikHomeActivity home = Robolectric.buildActivity(DalrivikHomeActivity.class, open).setup().get();
		assertEquals(2, home.mHost.getCurrentTab());

		// A second run after the notification is cleared posts nothing, because game 114 is
		// already stored as pushed.
		notifications.cancelAll();
		runService(new Intent(app, PushMsgServices.class));
		assertNull(shadowOf(notifications).getNotification(-1001));
	}

	@Test
	public void withoutNetworkTheServiceStopsAndPostsNothing() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network stands for offline: nothing is posted and the stored push id stays
		// 0.
		shadowOf(cm).setActiveNetworkInfo(null);
		runService(new Intent(app, PushMsgServices.class));
		assertNull(shadowOf(notifications).getNotification(-1001));
		assertEquals(0, DalrivikPrefences.getPushGameId(app));
	}

	@Test
	public void bootAndConnectivityReceiversStartTheService() {
		// Clears earlier starts so each getNextStartedService reads only the start caused by the
		// receiver just called.
		shadowOf(app).clearStartedServices();
		new MyBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(PushMsgServices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		new MyConnectionReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(PushMsgServices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		new MyConnectionReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Offline, the connectivity receiver starts the service with type -1. Back online, type
		// reads 0, which getIntExtra also returns when the extra is absent.
		assertEquals(-1, shadowOf(app).getNextStartedService().getIntExtra("type", 0));
		shadowOf(cm).setActiveNetworkInfo(online);
		new MyConnectionReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(0, shadowOf(app).getNextStartedService().getIntExtra("type", 0));
	}
}
