/*
 * Counts occurrences per (content, sort) pair in statisticswebsort under the fixed event type 3,
 * queued by StatisticsManager.recordWebSort. run URI-encodes both strings, reads the current
 * eventcount, then inserts a row with count 1 or updates it to the count plus one.
 */
package com.mx.garralia.statistics;

import android.database.Cursor;
import android.net.Uri;

import com.mx.garralia.DatabaseManager;
import com.mx.garralia.DbTableNames;

final class WebSortRecorder
        implements Runnable
{
    final StatisticsManager manager;
    final String content;
    final String sort;
    final int eventType;

    /**
     * recordWebSort passes its view name as content and its own content argument as sort.
     */
    WebSortRecorder(StatisticsManager manager, String content, String sort)
    {
        this.manager = manager;
        this.content = content;
        this.sort = sort;
        this.eventType = 3;
    }

    public final void run()
    {
        String content = Uri.encode(this.content);
        String sort = Uri.encode(this.sort);
        Cursor c = DatabaseManager.getInstance().getDatabase("mxcommon.db").query("statisticswebsort", DbTableNames.webSortColumns, "eventtype=? and eventcontent=? and eventsort=?", new String[]{Integer.toString(this.eventType), content, sort}, null, null, null);

        int eventCount = 0;
        if (c.moveToFirst()){
            eventCount = c.getInt(c.getColumnIndex("eventcount"));
        }
        c.close();
        // Uri.encode keeps single quotes, so they are doubled for the SQL literals
        String sqlContent = content.replace("'", "''");
        String sqlSort = sort.replace("'", "''");
        String sql;
        // No match leaves eventCount at 0 and selects the insert; a stored count of 7 becomes 8.
        // The update filters on type, sort and content, the same three columns the query used, so
        // it changes the row that was read.
        if (eventCount == 0)
        {
            sql = "insert into statisticswebsort (eventtype, eventsort, eventcontent, eventcount, timestamp) values('" + this.eventType + "', '" + sqlSort + "','" + sqlContent + "','" + (eventCount + 1) + "', " + System.currentTimeMillis() + ");";
        }
        else
        {
            sql = "update statisticswebsort set eventcount=" + (eventCount + 1) + " where eventtype=" + this.eventType + " and eventsort='" + sqlSort + "'" + " and eventcontent='" + sqlContent + "'";
        }
        StatisticsManager.execSql(sql);
    }
}
