package com.mx.garralia.navigation.reader;

/**
 * A row of the reader table: a category (parent_id "0") or one of its channels. status 1 means
 * subscribed.
 */
public class ReaderSection {
	public String title;
	public String sectionId;
	public String description;
	public String iconUrl;
	public String parentId;
	public String language;
	public String showTitle;
	public int status;
	public int sortId;
	public int position;

	@Override
	public String toString() {
		return "ReaderSection [sectionId=" + sectionId + ", title=" + title + ", parentId=" + parentId
				+ ", language=" + language + ", status=" + status + ", position=" + position + "]";
	}
}
