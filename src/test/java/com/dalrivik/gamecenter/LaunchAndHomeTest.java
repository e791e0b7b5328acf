package com.dalrivik.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class LaunchAndHomeTest extends AppHarness {

	private int shortcutBroadcasts() {
		int count = 0;
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (Intent intent : sent) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void splashOpensHomeAfterTheUpdateCheckAndAddsTheShortcutOnce() throws Exception {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		Intent next = nextStartedActivity(splash.get(), 20000);
		assertEquals(DalrivikHomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
		assertEquals(1, shortcutBroadcasts());

		ActivityController<SplashActivity> again = Robolectric.buildActivity(SplashActivity.class).setup();
		nextStartedActivity(again.get(), 20000);
		assertEquals(1, shortcutBroadcasts());
	}
}
