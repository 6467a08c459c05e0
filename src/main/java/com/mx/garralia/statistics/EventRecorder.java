/*
 * Records a one-off event row in the statisticsue table on a worker thread.
 * StatisticsManager.recordEvent queues it, and run looks for a row with the same URI-encoded
 * content and event type. It inserts one with the current time only when none exists, so repeats
 * of the same event add nothing.
 */
package com.mx.garralia.statistics;

import android.database.Cursor;
import android.net.Uri;

import com.mx.garralia.DatabaseManager;
import com.mx.garralia.DbTableNames;

final class EventRecorder implements Runnable
{
    final String content;
    final int eventType;
    final StatisticsManager manager;

    EventRecorder(StatisticsManager manager, String content, int eventType)
    {
        this.manager = manager;
        this.content = content;
        this.eventType = eventType;
    }

    public final void run()
    {
        // The encoded text is both the lookup key and the stored value, so the same raw content
        // finds the row written earlier.
        String content = Uri.encode(this.content);
        Cursor c = DatabaseManager.getInstance().getDatabase("mxcommon.db").query("statisticsue", DbTableNames.ueColumns, "eventcontent=? and eventtype=?", new String[]{content, Integer.toString(this.eventType)}, null, null, null);

        boolean exist = c.moveToFirst();
        c.close();
        if (!exist)
        {
            // Uri.encode keeps single quotes, so they are doubled for the SQL literal
            String sql = "insert into statisticsue (eventtype, eventcontent, timestamp) values('" + this.eventType + "', '" + content.replace("'", "''") + "', " + System.currentTimeMillis() + ");";
            StatisticsManager.execSql(sql);
        }
    }
}
