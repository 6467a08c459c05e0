package com.mx.garralia.multiplesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebSettings;

/** Page settings for the web views: set up once, read from the preferences, then given to each web view. */
public interface WebSettingsConfigurator {

	void init(Context context);

	void loadPreferences(SharedPreferences preferences);

	void applySettings(WebSettings settings);
}
