package com.mx.garralia.widget;

/**
 * What the home-screen widget shows: a reader channel (title, unread count, background icon) and
 * the newest unread news of the widget's user (see WidgetDbHelper.getUserId).
 */
public final class WidgetInfo {
	private String sectionId;
	private String title;
	private int unreadCount;
	private int iconResId;
	private String userId;
	private int itemId;
	private String itemTitle;
	private long itemUpdated;

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public int getIconResId() {
		return iconResId;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public String getItemTitle() {
		return itemTitle;
	}

	public void setItemTitle(String itemTitle) {
		this.itemTitle = itemTitle;
	}

	public long getItemUpdated() {
		return itemUpdated;
	}

	public void setItemUpdated(long itemUpdated) {
		this.itemUpdated = itemUpdated;
	}
}
