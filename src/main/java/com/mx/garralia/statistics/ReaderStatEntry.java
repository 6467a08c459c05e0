package com.mx.garralia.statistics;

import com.mx.garralia.navigation.reader.ReaderItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One read of a reader item for the read-time log: it starts when made and ends at setEndTime.
 * In its JSON, data.rt is when the read began (it tells the entries apart) and data.d how long it
 * lasted, both in ms.
 */
public final class ReaderStatEntry {
	private final ReaderItem item;
	private final long startTime;
	long duration;

	ReaderStatEntry(ReaderItem item) {
		this.item = item;
		startTime = System.currentTimeMillis();
	}

	void setEndTime(long endTime) {
		duration = endTime - startTime;
	}

	/** The entry; "pos" is the section's place in the reader's grid, -1 when it is not there. */
	JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", item.itemId);
			json.put("sid", item.sectionId);
			json.put("pos", ReaderStatistics.sectionIds == null ? -1 : ReaderStatistics.sectionIds.indexOf(item.sectionId));
			JSONObject data = new JSONObject();
			data.put("rt", startTime);
			data.put("d", duration);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
