/*
 * Runs the app from its splash the way a user would: the splash is built, its picture saved, and
 * the home activity is built from the intent the splash starts. The test waits for the current
 * tab's gallery to fill, then prints the home screen's visible texts collected by collect() and
 * saves its picture through savePng.
 */
package com.dalrivik.gamecenter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): the app as Android starts it, with the stand-in server in place of
 * its own. It prints the screen that shows after the splash and saves its picture under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHarness {

	@Test
	public void start() throws Exception {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		System.out.println("Showing: SplashActivity");
		savePng(splash.get(), "splash");
		// Robolectric records the intent the splash starts but does not launch it, so the home
		// activity is built from that intent here.
		Intent next = nextStartedActivity(splash.get(), 20000);
		final ActivityController<DalrivikHomeActivity> home = Robolectric.buildActivity(DalrivikHomeActivity.class, next)
				.setup();
		// The tab's activity has a window of its own.
		final Activity tab = home.get().lam.getActivity(home.get().mHost.getCurrentTabTag());
		// The gallery fills only after its request is answered, so a first child means the screen
		// is ready for its picture.
		idleUntil(() -> tab.findViewById(R.id.flinggallery) != null
				&& ((ViewGroup) tab.findViewById(R.id.flinggallery)).getChildCount() > 0, 20000);
		System.out.println("Showing: " + home.get().getClass().getSimpleName() + ", tab "
				+ home.get().mHost.getCurrentTabTag() + " of " + home.get().mHost.getTabWidget().getChildCount());
		List<String> texts = new ArrayList<String>();
		collect(home.get().getWindow().getDecorView(), texts);
		System.out.println("It lists: " + texts);
		System.out.println("Saved: " + savePng(home.get(), "home"));
	}

	/**
	 * Pre-order walk: a view that is not VISIBLE is skipped together with all its children, and
	 * empty texts are left out.
	 */
	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
