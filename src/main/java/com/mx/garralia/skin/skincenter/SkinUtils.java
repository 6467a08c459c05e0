package com.mx.garralia.skin.skincenter;

import android.content.Context;

import com.mx.garralia.util.BackgroundHelper;

/**
 * The skin settings, kept in the "skin" preferences: default_skin_name (the skin in use; the DIY
 * skin is com.mx.garralia.skin.diy) and diy_skin_pic (the DIY skin's picture).
 */
final class SkinUtils {
	static final String DIY_SKIN = "com.mx.garralia.skin.diy";

	private SkinUtils() {
	}

	static void putString(Context context, String key, String value) {
		context.getSharedPreferences("skin", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	static String getString(Context context, String key) {
		return context.getSharedPreferences("skin", Context.MODE_PRIVATE).getString(key, null);
	}

	/** DIY pictures live on the SD card. */
	static boolean isSdCardAvailable(Context context) {
		return BackgroundHelper.isSdCardMounted();
	}

	static boolean isDiySkinSelected(Context context) {
		return DIY_SKIN.equals(getString(context, "default_skin_name"));
	}
}
