/*
 * Builds a toast with the app's own layout and shows it. The work is posted to the main looper so
 * that the view and the Toast are created on the UI thread, whichever thread called make().
 */
package com.dalrivik.gamecenter.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrivik.gamecenter.R;

/**
 * The app's toast: make() shows it at once, from any thread.
 */
public class DalrivikToast {

	public static void make(final Context context, final String text, final int duration) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				View view = LayoutInflater.from(context).inflate(R.layout.shendutoastlinear, null);
				((TextView) view.findViewById(R.id.tvTitleToast)).setText(text);
				Toast toast = new Toast(context.getApplicationContext());
				toast.setView(view);
				// duration goes straight to Toast, so it takes Toast.LENGTH_SHORT or
				// Toast.LENGTH_LONG.
				toast.setDuration(duration);
				toast.show();
			}
		});
	}
}
