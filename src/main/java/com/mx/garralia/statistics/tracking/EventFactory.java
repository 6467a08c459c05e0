package com.mx.garralia.statistics.tracking;

import com.mx.garralia.statistics.tracking.model.ResultEventData;
import com.mx.garralia.statistics.tracking.model.StatEvent;

/** Makes a named event; a result event (type 5) carries a ResultEventData for its outcome. */
public final class EventFactory {
	public static final int TYPE_RESULT = 5;

	public static StatEvent create(String name, int type) {
		StatEvent event = new StatEvent(name, type);
		if (type == TYPE_RESULT) {
			event.data = new ResultEventData();
		}
		return event;
	}
}
