/*
 * Builds a themed two-button dialog from a layout. Builder only records texts, listeners and the
 * checkbox state, and create() makes a new SimpleDialog and copies them into its views. A button
 * or the checkbox is hidden when its text was never set. Button clicks only forward to the
 * listener with the matching DialogInterface constant; nothing here dismisses the dialog, so a
 * listener that should close it must call dismiss itself.
 */
package com.dalrivik.gamecenter.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalrivik.gamecenter.R;

/**
 * The app's confirm dialog: a title, a message, two buttons and an optional checkbox, built with
 * SimpleDialog.Builder.
 */
public class SimpleDialog extends Dialog {

	private TextView mMessageView;

	public SimpleDialog(Context context) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.simple_dialog);
		mMessageView = (TextView) findViewById(R.id.message);
	}

	public void setMessage(String message) {
		mMessageView.setText(message);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private String checkBoxText;
		private CompoundButton.OnCheckedChangeListener checkBoxListener;
		private boolean checked;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setTitle(int title) {
			// The resource is resolved when the setter is called, through the Builder's context.
			return setTitle(context.getString(title));
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			return setMessage(context.getString(message));
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		/**
		 * A checkbox that starts checked.
		 */
		public Builder setCheckBox(String text, CompoundButton.OnCheckedChangeListener listener) {
			return setCheckBox(text, listener, true);
		}

		public Builder setCheckBox(String text, CompoundButton.OnCheckedChangeListener listener, boolean checked) {
			checkBoxText = text;
			checkBoxListener = listener;
			this.checked = checked;
			return this;
		}

		public SimpleDialog create() {
			final SimpleDialog dialog = new SimpleDialog(context);
			((TextView) dialog.findViewById(R.id.title)).setText(title);
			dialog.setMessage(message);
			bindButton(dialog, (Button) dialog.findViewById(R.id.positiveButton), positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, (Button) dialog.findViewById(R.id.negativeButton), negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.dialog_checkbox);
			if (checkBoxText == null) {
				checkBox.setVisibility(View.GONE);
			} else {
				checkBox.setText(checkBoxText);
				checkBox.setChecked(checked);
				// The listener is attached after setChecked, so it is not called for the initial
				// state.
				checkBox.setOnCheckedChangeListener(checkBoxListener);
			}
			return dialog;
		}

		private void bindButton(final SimpleDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A null text hides the button; a text with a null listener shows a button whose click
			// does nothing.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
