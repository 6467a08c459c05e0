package com.mx.garralia;

import android.os.Handler;
import android.os.Looper;

/** The vote dialog's handler, on the main thread. */
final class VoteDialogHelper extends Handler {
	VoteDialogHelper() {
		super(Looper.getMainLooper());
	}
}
