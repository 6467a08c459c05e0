/*
 * Counts taps per (buttonType, buttonName) pair in the statisticsui table.
 * StatisticsManager.recordUiButton queues it, and run reads the stored tapcount, inserts a row
 * with count 1 when none is found, or otherwise writes the count plus one.
 */
package com.mx.garralia.statistics;

import com.mx.garralia.DatabaseManager;
import com.mx.garralia.DbTableNames;

import android.database.Cursor;

final class UiTapRecorder implements Runnable
{
    final StatisticsManager manager;
    final int buttonType;
    final int buttonName;

    UiTapRecorder(StatisticsManager manager, int buttonType, int buttonName)
    {
        this.manager = manager;
        this.buttonType = buttonType;
        this.buttonName = buttonName;
    }

    public final void run()
    {
        try
        {
            Cursor c = DatabaseManager.getInstance().getDatabase("mxcommon.db").query("statisticsui", DbTableNames.uiColumns, "buttontype=? and buttonname=?", new String[]{Integer.toString(this.buttonType), Integer.toString(this.buttonName)}, null, null, null);

            // Stays 0 when no row matches, which selects the insert. Example: a stored count of 4
            // leads to an update that sets tapcount to 5.
            int tapCount = 0;
            if (c.moveToFirst()){
                int index = c.getColumnIndex("tapcount");
                tapCount = c.getInt(index);
            }

            c.close();
            String sql = "";
            if (tapCount == 0) {
                sql = "insert into statisticsui (buttontype, buttonname,tapcount,timestamp) values(" + this.buttonType
                        + "," + "'" + this.buttonName + "'" + "," + (tapCount + 1) + "," + System.currentTimeMillis()
                        + ");";
            }
            else {
                sql = "update statisticsui set tapcount=" + (tapCount + 1) + " where buttontype="
                        + this.buttonType + " and buttonname=" + this.buttonName;
            }
            StatisticsManager.execSql(sql);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
