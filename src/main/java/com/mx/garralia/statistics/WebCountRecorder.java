/*
 * Keeps a counter per (eventType, URI-encoded content) pair in statisticswebcount, queued by
 * StatisticsManager.recordWebCount; run reads the current eventcount, then inserts a row with
 * count 1 or updates it to the count plus one.
 */
package com.mx.garralia.statistics;

import android.database.Cursor;
import android.net.Uri;

import com.mx.garralia.DatabaseManager;
import com.mx.garralia.DbTableNames;

final class WebCountRecorder
        implements Runnable
{
    final StatisticsManager manager;
    final String content;
    final int eventType;

    /**
     * recordWebCount passes its view name as content and its webCount value as eventType.
     */
    WebCountRecorder(StatisticsManager manager, String content, int eventType)
    {
        this.manager = manager;
        this.content = content;
        this.eventType = eventType;
    }

    public final void run()
    {
        String content = Uri.encode(this.content);
        Cursor c = DatabaseManager.getInstance().getDatabase("mxcommon.db").query("statisticswebcount", DbTableNames.webCountColumns, "eventtype=? and eventcontent=?", new String[]{Integer.toString(this.eventType), content}, null, null, null);

        int eventCount = 0;
        if (c.moveToFirst()) {
            eventCount = c.getInt(c.getColumnIndex("eventcount"));
        }
        c.close();

        // Uri.encode keeps single quotes, so they are doubled for the SQL literal
        String sqlContent = content.replace("'", "''");
        String sql;
        // No matching row leaves eventCount at 0 and picks the insert; a stored count of 2 becomes
        // an update to 3. The query and both statements use the encoded content, so they address
        // the same row.
        if (eventCount == 0)
        {
            sql = "insert into statisticswebcount (eventtype, eventcontent, eventcount, timestamp) values('" + this.eventType + "', '" + sqlContent + "','" + (eventCount + 1) + "', " + System.currentTimeMillis() + ");";
        }
        else
        {
            sql = "update statisticswebcount set eventcount=" + (eventCount + 1) + " where eventtype=" + this.eventType + " and eventcontent='" + sqlContent + "'";
        }
        StatisticsManager.execSql(sql);
    }
}
