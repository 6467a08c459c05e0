package com.mx.garralia.navigation.reader;

import android.graphics.drawable.Drawable;

/**
 * What a tile of the reader grid shows of its section: titles, preview picture (icon, from
 * imageData), unread count, the icon it flips from when the picture changed, and the mark of news
 * that came in since the grid was last shown.
 */
final class SectionInfo {
	final MxReaderQuickdialClientView view;
	final String sectionId;
	byte[] imageData;
	int imageLength;
	String title;
	String showTitle;
	String parentId;
	int position;
	int unreadCount;
	Drawable icon;
	boolean iconChanged;
	Drawable previousIcon;
	boolean marked;

	SectionInfo(MxReaderQuickdialClientView view, String sectionId) {
		this.view = view;
		this.sectionId = sectionId;
	}

	@Override
	public String toString() {
		return "SectionInfo [sectionId=" + sectionId + ", title=" + title + ", showTitle=" + showTitle
				+ ", unreadCount=" + unreadCount + ", imageLength=" + imageLength + "]";
	}
}
