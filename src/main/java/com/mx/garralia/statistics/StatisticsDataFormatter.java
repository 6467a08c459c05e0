package com.mx.garralia.statistics;

import android.database.Cursor;

import com.mx.garralia.AppEnvironment;
import com.mx.melberio.AccountManager;

/**
 * Turns the statistics tables into the text files of the daily pack: one line a row, the row's
 * columns in their query order joined by ','. Content columns are already Uri-encoded, so they hold
 * no ',' or line break of their own. A null or empty cursor gives "".
 */
final class StatisticsDataFormatter {

	/** user.txt: who sends the pack, one "name=value" line each. */
	static String formatUserData() {
		return "imei=" + AppEnvironment.deviceImei + "\n"
				+ "aid=" + AppEnvironment.androidId + "\n"
				+ "model=" + AppEnvironment.deviceModel + "\n"
				+ "os=" + AppEnvironment.osVersion + "\n"
				+ "version=" + AppEnvironment.appVersion + "\n"
				+ "channel=" + AppEnvironment.channelId + "\n"
				+ "language=" + AppEnvironment.language + "\n"
				+ "country=" + AppEnvironment.country + "\n"
				+ "uid=" + AccountManager.getCurrentUserId() + "\n";
	}

	static String formatUiData(Cursor c) {
		return formatRows(c);
	}

	static String formatUeData(Cursor c) {
		return formatRows(c);
	}

	static String formatWebCountData(Cursor c) {
		return formatRows(c);
	}

	static String formatWebSortData(Cursor c) {
		return formatRows(c);
	}

	static String formatPositionData(Cursor c) {
		return formatRows(c);
	}

	static String formatPromotionData(Cursor c) {
		return formatRows(c);
	}

	/** The cursor is read from the start and left open for the caller to close. */
	private static String formatRows(Cursor c) {
		if (c == null) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		for (boolean row = c.moveToFirst(); row; row = c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				if (i > 0) {
					text.append(',');
				}
				text.append(c.getString(i));
			}
			text.append('\n');
		}
		return text.toString();
	}
}
