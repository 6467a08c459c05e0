package com.mx.core;

import android.content.Context;
import android.content.Intent;

/** A receiver of the app's broadcasts, registered with AppBroadcaster for the actions it handles. */
public interface Skinnable {

	void onReceiveAction(Context context, Intent intent);
}
