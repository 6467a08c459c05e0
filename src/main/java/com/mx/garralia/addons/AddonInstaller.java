package com.mx.garralia.addons;

import android.app.Activity;
import android.os.Bundle;

/** Brings an installed add-on into the browser: opens its view in a tab, or its own screen. */
public interface AddonInstaller {

	void install(Activity activity, Bundle extras);
}
