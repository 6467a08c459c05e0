package com.mx.core;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.mx.garralia.preferences.PreferenceManager2;

/**
 * The skin's resources, where views take their skinnable drawables and backgrounds from. The skin
 * center switches skins; until then the skin is the app's own resources (its context is the one
 * PreferenceManager2 is set up with at start-up).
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
		return getSkinResources().getDrawable(getResourceId(id));
	}
}
