package com.mx.garralia.bookmark;

/** What a row of the bookmark list shows: a bookmark or a folder, kept as the row view's tag. */
final class ItemTag {
	boolean isFolder;
	String title;
	String url;
	long id;
	long parentId;
}
