package com.mx.garralia.history;

import com.mx.util.DateUtils;

import java.util.ArrayList;

/** A group of the history list: the pages visited on one day, or (TYPE_NOT_CLOSED) those open in tabs. */
final class HistoryGroup {
	static final int TYPE_DAY = 0;
	static final int TYPE_NOT_CLOSED = 1;

	String key;
	final int type;
	/** Midnight of the group's day. */
	long time;
	final ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();

	HistoryGroup() {
		this(TYPE_DAY);
	}

	HistoryGroup(int type) {
		this.type = type;
	}

	void setTime(long ms) {
		time = DateUtils.startOfDay(ms);
	}

	void addItem(HistoryItem item) {
		items.add(item);
	}

	/** Adds the item if it belongs here (open in a tab, or visited on this day); true when added. */
	boolean addIfMatches(HistoryItem item) {
		boolean matches = type == TYPE_NOT_CLOSED ? item.isNotClosed() : item.getGroupKey() == time;
		if (matches) {
			addItem(item);
		}
		return matches;
	}
}
