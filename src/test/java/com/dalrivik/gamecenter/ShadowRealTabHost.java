/*
 * ShadowRealTabHost and ShadowRealTabSpec add nothing, so Android's own TabHost code runs.
 * ShadowTabActivities keeps one ActivityController per tab id. startActivity creates a tab's
 * activity on the first call for that id and only returns its window after that. A single paused
 * flag makes dispatchPause and dispatchResume act on all tabs together and only when the state
 * changes.
 */
package com.dalrivik.gamecenter;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The host's part: Robolectric's own TabHost shadow only records tabs; this one lets Android's
 * TabHost and TabSpec run as they are. Android's LocalActivityManager needs the system's
 * ActivityThread, so here it starts the tab activities with Robolectric instead (created, started
 * and resumed, their windows handed to the TabHost) and passes pause and resume on to them.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class ShadowRealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class ShadowTabActivities {
		/**
		 * A LinkedHashMap, so pause and resume reach the tabs in the order they were started.
		 */
		private final Map<String, ActivityController<? extends Activity>> activities = new LinkedHashMap<>();
		/**
		 * False at first, so tabs started before any dispatchPause are resumed at once.
		 */
		private boolean paused;

		/**
		 * Empty: the saved state is ignored and no tab state is restored from it.
		 */
		@Implementation
		protected void dispatchCreate(Bundle state) {
		}

		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception {
			ActivityController<? extends Activity> controller = activities.get(id);
			// Only the first call for an id builds an activity; later calls ignore the intent and
			// reuse the existing one.
			if (controller == null) {
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				controller = Robolectric.buildActivity(cls, intent).create().start().postCreate(null);
				// A tab started while the host is paused stays paused until dispatchResume resumes
				// it with the rest.
				if (!paused) {
					controller.resume();
				}
				activities.put(id, controller);
			}
			return controller.get().getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> controller = activities.get(id);
			return controller == null ? null : controller.get();
		}

		@Implementation
		protected void dispatchResume() {
			if (paused) {
				paused = false;
				for (ActivityController<? extends Activity> controller : activities.values()) {
					controller.resume();
				}
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			// The flag guard makes a repeated call do nothing, so each controller alternates pause
			// and resume; finishing is ignored.
			if (!paused) {
				paused = true;
				for (ActivityController<? extends Activity> controller : activities.values()) {
					controller.pause();
				}
			}
		}
	}
}
