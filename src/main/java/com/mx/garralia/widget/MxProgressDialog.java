package com.mx.garralia.widget;

import android.app.ProgressDialog;
import android.content.Context;

/** The app's progress dialog: a title, a message and a spinner or bar. */
public class MxProgressDialog extends ProgressDialog {

	public MxProgressDialog(Context context) {
		super(context);
	}

	public static MxProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
		MxProgressDialog dialog = new MxProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.show();
		return dialog;
	}
}
