/*
 * One entry in a quick dial's carousel. It is built either from a JSON string with title, url,
 * icon and screen style, or copied from the dial's own data. Entries sort by position, so the dial
 * itself at position 0 comes before its carousel entries, which are numbered from 1. The icon can
 * be decoded from raw bytes when they are present.
 */
package com.mx.garralia.navigation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import org.json.JSONObject;

public final class QuickDialCarouselItem implements Comparable {
	public int qdId;
	public String title;
	public String url;
	public String screen;
	public String iconUrl;
	public byte[] iconBytes;
	public int source;
	public int qdVersion;
	public int position;

	public QuickDialCarouselItem() {
		qdId = 0;
		title = "";
		url = "";
		screen = "normal";
		iconUrl = "";
		source = 0;
		qdVersion = 0;
		position = 0;
	}

	/**
	 * Fields are reset to defaults first. title, icon_url and url are required keys, and a missing
	 * one throws a JSONException that is rethrown unchecked. A missing or empty screen falls back
	 * to normal.
	 */
	public QuickDialCarouselItem(int id, int version, int pos, String content) {
		qdId = 0;
		title = "";
		url = "";
		screen = "normal";
		iconUrl = "";
		source = 0;
		qdVersion = 0;
		position = 0;
		try {
			qdId = id;
			qdVersion = version;
			position = pos;
			JSONObject jsonObj = new JSONObject(content);
			title = jsonObj.getString("title");
			iconUrl = jsonObj.getString("icon_url");
			url = jsonObj.getString("url");
			String screenStyle = jsonObj.optString("screen");
			if (TextUtils.isEmpty(screenStyle))
				screenStyle = "normal";
			screen = screenStyle;
		} catch (Exception exception) {
			throw sneakyThrow(exception);
		}
	}

	/**
	 * Copies the display fields from the dial but not its version. Position is fixed at 0, so this
	 * entry sorts ahead of carousel entries numbered from 1.
	 */
	public static QuickDialCarouselItem fromItemData(QuickDialItemData qdItemData) {
		QuickDialCarouselItem carouselItem = new QuickDialCarouselItem();
		carouselItem.qdId = qdItemData.id;
		carouselItem.position = 0;
		carouselItem.title = qdItemData.title;
		carouselItem.screen = qdItemData.screen;
		carouselItem.url = qdItemData.url;
		carouselItem.iconBytes = qdItemData.iconBytes;
		carouselItem.iconUrl = qdItemData.iconUrl;
		carouselItem.source = qdItemData.source;
		return carouselItem;
	}

	@Override
	public final int compareTo(Object obj) {
		// Sorts ascending by position, so 1 compared with 3 gives -2. The argument must be another
		// QuickDialCarouselItem, or the cast throws.
		return position - ((QuickDialCarouselItem) obj).position;
	}

	@Override
	public final String toString() {
		return (new StringBuilder("QuickDialCarouselItem [qdID=")).append(qdId).append(", title=").append(title).append(", url=").append(url).append(", screen=").append(screen).append(", iconUrl=")
				.append(iconUrl).append(", qdVersion=").append(qdVersion).append(", position=").append(position).append("]").toString();
	}

	/**
	 * Returns null when no icon bytes are set. Otherwise it decodes them, and if decoding returns
	 * null the drawable wraps a null bitmap.
	 */
	public final Drawable getIcon() {
		Drawable obj = null;
		if (iconBytes != null) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
			obj = new BitmapDrawable(bitmap);
		}
		return obj;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
