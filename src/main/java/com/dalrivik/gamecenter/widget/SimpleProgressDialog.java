/*
 * A non-cancelable loading dialog whose line of text can be changed through setInfo.
 */
package com.dalrivik.gamecenter.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.dalrivik.gamecenter.R;

/**
 * A spinner with a line of text; setInfo changes the text, also while showing.
 */
public class SimpleProgressDialog extends Dialog {

	public SimpleProgressDialog(Context context) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.simple_progress_dialog);
		// Neither the back key nor an outside tap closes it; the owner has to dismiss it.
		setCancelable(false);
	}

	public void setInfo(int resId) {
		((TextView) findViewById(R.id.simple_loading_title)).setText(resId);
	}
}
