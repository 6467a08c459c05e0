package com.mx.garralia;

import android.graphics.Bitmap;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

/**
 * One row of the address bar's suggestion list: a title, a second line, the address it opens (none
 * for plain text such as "www."), the typed words it was found for, and an icon (a bitmap or a
 * resource). Two rows are the same when they open the same address, or, without one, show the same
 * title.
 */
public class SuggestionItem {
	public String title;
	public String subtitle;
	public String url;
	/** The second line as the list shows it (the subtitle). */
	public String displayUrl;
	/** The text highlighted in the shown lines (the typed words). */
	public String keyword;
	public String query;
	public Reference<Bitmap> iconRef;
	public int iconResId;

	public void setIcon(Bitmap icon) {
		iconRef = icon == null ? null : new SoftReference<Bitmap>(icon);
	}

	public void setIconRes(int resId) {
		iconResId = resId;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SuggestionItem)) {
			return false;
		}
		SuggestionItem other = (SuggestionItem) o;
		if (url != null || other.url != null) {
			return url != null && url.equals(other.url);
		}
		return title == null ? other.title == null : title.equals(other.title);
	}

	@Override
	public int hashCode() {
		String key = url != null ? url : title;
		return key == null ? 0 : key.hashCode();
	}
}
