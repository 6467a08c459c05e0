package com.mx.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.mx.garralia.R;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.garralia.utils.BitmapUtils;

/**
 * The skin's resources, where views take their skinnable drawables and backgrounds from. The skin
 * is the app's own resources (its context is the one PreferenceManager2 is set up with at
 * start-up); with the DIY skin in use (the skin center's "skin" preferences: default_skin_name
 * com.mx.garralia.skin.diy, picture diy_skin_pic), the window background bg_clear is that picture.
 */
public final class ResourceManager {
	private static ResourceManager instance;

	public static synchronized ResourceManager getInstance() {
		if (instance == null) {
			instance = new ResourceManager();
		}
		return instance;
	}

	public Resources getSkinResources() {
		return PreferenceManager2.getInstance().getContext().getResources();
	}

	/** The skin's id for an app resource id; the app's own skin has the app's ids. */
	public int getResourceId(int id) {
		return id;
	}

	public Drawable getDrawable(int id) {
		if (id == R.drawable.bg_clear) {
			Drawable diy = getDiyBackground();
			if (diy != null) {
				return diy;
			}
		}
		return getSkinResources().getDrawable(getResourceId(id));
	}

	/** The DIY skin's picture when that skin is in use and its picture can be read, otherwise null. */
	private Drawable getDiyBackground() {
		Context context = PreferenceManager2.getInstance().getContext();
		SharedPreferences skin = context.getSharedPreferences("skin", Context.MODE_PRIVATE);
		String picture = skin.getString("diy_skin_pic", "");
		if (!"com.mx.garralia.skin.diy".equals(skin.getString("default_skin_name", null)) || picture.length() == 0) {
			return null;
		}
		Bitmap bitmap = BitmapUtils.loadBitmap(context, picture);
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}
}
