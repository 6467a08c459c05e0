/*
 * Runs once after StatisticsManager.init schedules it, working entirely on that shared manager. It
 * fills the manager's UI-button and app-id tables, then decides whether a send is due:
 * AppEnvironment.enabled must be set, the stored send date must differ from today, and either that
 * date is non-empty or sendPending was already true. On a send, each statistics table is formatted
 * into a text file under AppEnvironment.statisticsUiDir, that folder is zipped into tempDir, the
 * tables and text files are emptied, and matching zips are uploaded. Finally, if the app is in the
 * background, ReaderStatistics is asked to upload.
 */
package com.mx.garralia.statistics;

import android.database.Cursor;
import android.text.TextUtils;

import com.mx.melberio.AccountManager;
import com.mx.garralia.AppEnvironment;
import com.mx.garralia.DatabaseManager;
import com.mx.garralia.DbTableNames;
import com.mx.garralia.R;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.util.DebugLog;
import com.mx.util.ZipUtil;

import java.io.IOException;

/**
 * Holds only the manager; every map and flag it reads or writes lives on that single instance,
 * including the context that init sets before scheduling this task.
 */
final class StatisticsInitTask implements Runnable
{
    final StatisticsManager manager;

    StatisticsInitTask(StatisticsManager manager)
    {
        this.manager = manager;
    }

    /**
     * Steps run in a fixed order: lookup tables, send decision, export, zip, clear, upload.
     * Clearing must follow zipping, or the archive would miss the exported rows, and uploading
     * must follow zipping so the new archive is in tempDir when files are listed.
     */
    public final void run()
    {
        DebugLog.logInfo();
        // 以下UI_TYPE（第一个数字）、UI_BUTTON（第二个数字）映射到统计上报的按钮编号（第三个数字）
        this.manager.putUiButtonId(3, 32784, 5);
        this.manager.putUiButtonId(3, 32785, 4);
        this.manager.putUiButtonId(3, 32788, 6);
        this.manager.putUiButtonId(3, 32773, 8);
        this.manager.putUiButtonId(3, 32816, 7);
        this.manager.putUiButtonId(3, 32774, 9);
        this.manager.putUiButtonId(3, 32836, 20);
        this.manager.putUiButtonId(3, 32837, 10);
        this.manager.putUiButtonId(3, 2130838073, 11);
        this.manager.putUiButtonId(3, 32795, 12);
        this.manager.putUiButtonId(3, 32925, 40);

        this.manager.putUiButtonId(4, 32812, 12);
        this.manager.putUiButtonId(4, 32772, 13);
        this.manager.putUiButtonId(4, 32774, 14);
        this.manager.putUiButtonId(4, 32810, 16);
        this.manager.putUiButtonId(4, 32836, 17);
        this.manager.putUiButtonId(4, 32783, 19);
        this.manager.putUiButtonId(4, 32794, 18);
        this.manager.putUiButtonId(4, 32777, 20);
        this.manager.putUiButtonId(4, 32832, 21);
        this.manager.putUiButtonId(4, 32779, 23);
        this.manager.putUiButtonId(4, 32820, 24);
        this.manager.putUiButtonId(4, 2131165348, 25);
        this.manager.putUiButtonId(4, 32844, 27);
        this.manager.putUiButtonId(4, 32839, 28);
        this.manager.putUiButtonId(4, 32840, 29);
        this.manager.putUiButtonId(4, 32841, 39);
        this.manager.putUiButtonId(4, 32842, 31);
        this.manager.putUiButtonId(4, 32843, 32);
        this.manager.putUiButtonId(4, 32845, 33);
        this.manager.putUiButtonId(4, 32818, 34);
        this.manager.putUiButtonId(4, 32847, 35);
        this.manager.putUiButtonId(4, 32846, 36);
        this.manager.putUiButtonId(4, 32778, 37);

        // Here the button keys are R.id resource ids, so recordUiCommand must be given that same
        // id to find these entries.
        this.manager.putUiButtonId(5, R.id.menu_second_group_bookmark_s, 27);
        this.manager.putUiButtonId(5, R.id.menu_tab_s, 28);
        this.manager.putUiButtonId(5, R.id.menu_second_group_tab_s, 29);
        this.manager.putUiButtonId(5, R.id.menu_tab_cut_s, 30);
        this.manager.putUiButtonId(5, R.id.menu_second_group_bookmark_cut_s, 31);

        this.manager.putUiButtonId(6, 32774, 33);
        this.manager.putUiButtonId(6, 32783, 34);
        this.manager.putUiButtonId(6, 32784, 35);
        this.manager.putUiButtonId(6, 32785, 36);
        this.manager.putUiButtonId(6, 32777, 37);
        this.manager.putUiButtonId(6, 32786, 38);
        this.manager.putUiButtonId(6, 32795, 39);
        this.manager.putUiButtonId(6, 32797, 41);
        this.manager.putUiButtonId(6, 32798, 42);
        this.manager.putUiButtonId(6, 32799, 43);
        this.manager.putUiButtonId(6, 32800, 44);
        this.manager.putUiButtonId(6, 32801, 45);

        this.manager.putUiButtonId(7, R.id.account_register_by_phone, 1);
        this.manager.putUiButtonId(7, R.id.account_register_message, 2);
        // These button keys are hash codes of package-name strings, so a caller must pass the same
        // string's hashCode to hit them.
        this.manager.putUiButtonId(7, "com.mx.app.simplescreenshot".hashCode(), 7);
        this.manager.putUiButtonId(7, "com.mx.app.websnapshot".hashCode(), 8);
        this.manager.putUiButtonId(7, "com.mx.app.gesture".hashCode(), 9);

        this.manager.putUiButtonId(8, R.id.share_page, 1);
        this.manager.putUiButtonId(8, R.id.find_in_page, 2);
        this.manager.putUiButtonId(8, R.id.context_menu_close, 3);
        this.manager.putUiButtonId(8, R.id.page_info, 4);
        this.manager.putUiButtonId(8, R.id.save_page, 5);
        this.manager.putUiButtonId(8, R.id.save_image, 6);
        this.manager.putUiButtonId(8, R.id.view_image, 7);
        this.manager.putUiButtonId(8, R.id.share_image, 8);
        this.manager.putUiButtonId(8, 2131231291, 9);
        this.manager.putUiButtonId(8, 2131231292, 10);
        this.manager.putUiButtonId(8, 2131231293, 12);
        this.manager.putUiButtonId(8, "com.mx.app.sinaweibo".hashCode(), 13);

        this.manager.putUiButtonId(9, R.id.account_register_country, 1);
        this.manager.putUiButtonId(9, R.id.account_register_phone_number, 2);
        this.manager.putUiButtonId(9, R.id.account_register_get_code, 3);
        this.manager.putUiButtonId(9, R.id.account_register_phone_code, 4);

        this.manager.putUiButtonId(11, R.id.addon_menu_open, 1);
        this.manager.putUiButtonId(11, R.id.addon_menu_update, 3);

        this.manager.putUiButtonId(17, 2131231278, 1);
        this.manager.putUiButtonId(17, R.id.addon_menu_quick_dial, 2);
        this.manager.putUiButtonId(17, 2131231279, 3);
        this.manager.putUiButtonId(17, "com.mx.app.readlater".hashCode(), 4);

        // app id distribution
        this.manager.appIds.put("com.mx.app.mxhaha", 1);
        this.manager.appIds.put("com.mx.app.blessingsms", 2);
        this.manager.appIds.put("com.mx.app.BookmarkIO", 3);
        this.manager.appIds.put("com.mx.app.taskmanager", 4);
        this.manager.appIds.put("com.mx.app.gmarks", 5);
        this.manager.appIds.put("com.mx.app.filemanager", 6);
        this.manager.appIds.put("com.mx.app.missedcalls", 7);
        this.manager.appIds.put("com.mx.app.websnapshot", 8);
        this.manager.appIds.put("com.mx.app.mxrss", 9);
        this.manager.appIds.put("com.mx.app.gesture", 10);
        this.manager.appIds.put("com.mx.app.simplescreenshot", 11);
        this.manager.appIds.put("com.mx.app.sinaweibo", 12);
        this.manager.appIds.put("com.mx.app.readlater", 13);

        // Stays false when AppEnvironment.enabled is off, which skips the whole export, zip and
        // upload block.
        boolean needSend = false;
        // 检查是否需要发送统计信息，每个自然手机只能一天发送一次
        if (AppEnvironment.enabled) {
            // Dates are compared as plain yyyyMMdd strings, so a matching stored date forces
            // sendPending off and at most one send happens per calendar day on the device clock.
            String today = BackgroundHelper.formatDate("yyyyMMdd");
            String lastSendDate = PreferenceManager2.getInstance().getString(
                    "send_statistics_date", "");
            String msg = "d=" + today + ",d1=" + lastSendDate + ",flag=" + lastSendDate.equals(today);
            DebugLog.logInfo();
            if (lastSendDate.equals(today)) this.manager.sendPending = false;
            else {
                // An empty stored date means no earlier run. Today is stored, but sendPending
                // keeps its value, so the first day usually sends nothing. Example: a stored date
                // from an earlier day is non-empty, so sendPending becomes true and today replaces
                // it.
                if (!lastSendDate.equals("")) this.manager.sendPending = true;
                PreferenceManager2.getInstance().putString(
                        "send_statistics_date", today);
            }
            // sendPending may also be true from a failed upload earlier in this process, which
            // makes a new day's send happen even on the first run.
            needSend = this.manager.sendPending;
        }

        // Everything inside runs only on a send day; otherwise only the background check at the
        // end runs.
        if (needSend) {
            AccountManager.getInstance();
            String uid = AccountManager.getCurrentUserId();
            // Fields are joined with double underscores, and the upload pass picks zips from
            // tempDir by a pattern that needs "__", so this archive matches it.
            String uzipName = AppEnvironment.tempDir + AppEnvironment.deviceImei + "__"
                    + AppEnvironment.getInstance().getVersionName() + "__" +
                    AppEnvironment.channelId + "__" + AppEnvironment.language
                    + "__" + AppEnvironment.country + "__" +
                    AppEnvironment.osVersion + "__" + uid + "__" +
                    BackgroundHelper.formatDate("yyyyMMdd") + ".zip";
            final String msg = "StatisticsManager  send uzip =" + uzipName;
            DebugLog.logInfo();
            // Each path is statisticsUiDir plus the name plus ".txt", e.g. "ui" gives
            // statisticsUiDir + "ui.txt"; all of them sit in the folder zipped below.
            String userFile = StatisticsManager.getStatFilePath("user");
            String uiFile = StatisticsManager.getStatFilePath("ui");
            String ueFile = StatisticsManager.getStatFilePath("ue");
            String webCountFile = StatisticsManager.getStatFilePath("webcount");
            String webSortFile = StatisticsManager.getStatFilePath("websort");
            String positionFile = StatisticsManager.getStatFilePath("position");
            String promotionFile = StatisticsManager.getStatFilePath("promotions");

            // The user, ui and ue exports need both the server and the user flag; the four exports
            // further down need only serverCollectFlag.
            if (this.manager.isCollectEnabled()) {
                // formatUserData builds its text without a cursor, so this block opens no database
                // query.
                String data = StatisticsDataFormatter.formatUserData();
                final String msg1 = "outputUserData method data = " + data;
                DebugLog.logDebug();
                // Empty output writes nothing, so no text file is created for this category.
                if (!TextUtils.isEmpty(data)) {
                    try {
                        StatisticsManager.appendToFile(data.getBytes(), userFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (this.manager.isCollectEnabled()) {
                // The cursor is closed in the finally block when there is data, and in the else
                // branch when the formatter returns empty text.
                Cursor c = DatabaseManager.getInstance().getDatabase("mxcommon.db").query("statisticsui", DbTableNames.uiColumns, null, null, null, null, null);
                String data = StatisticsDataFormatter.formatUiData(c);
                if (!TextUtils.isEmpty(data)) {
                    try {
                        StatisticsManager.appendToFile(data.getBytes(), uiFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        c.close();
                    }
                } else if (c != null) c.close();
            }

            if (this.manager.isCollectEnabled()) {
                Cursor c = DatabaseManager.getInstance().getDatabase("mxcommon.db")
                        .query("statisticsue", DbTableNames.ueColumns,
                                null, null, null, null, null);
                String data = StatisticsDataFormatter.formatUeData(c);
                if (!TextUtils.isEmpty(data)) {
                    try {
                        StatisticsManager.appendToFile(data.getBytes(), ueFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        c.close();
                    }
                } else if (c != null) c.close();
            }

            // The web count, web sort, position and promotion blocks repeat the same query,
            // format, append and close sequence, each on its own table and file.
            if (this.manager.serverCollectFlag) {
                Cursor c = DatabaseManager.getInstance().getDatabase("mxcommon.db")
                        .query("statisticswebcount", DbTableNames.webCountColumns,
                                null, null, null, null, null);
                String data = StatisticsDataFormatter.formatWebCountData(c);
                final String msg1 = "outputWebCountData  method data = " + data;
                DebugLog.logDebug();
                if (!TextUtils.isEmpty(data)) {
                    try {
                        StatisticsManager.appendToFile(data.getBytes(), webCountFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        c.close();
                    }
                } else if (c != null) c.close();
            }

            if (this.manager.serverCollectFlag) {
                Cursor c = DatabaseManager.getInstance().getDatabase("mxcommon.db").query("statisticswebsort", DbTableNames.webSortColumns, null, null, null, null, null);
                String data = StatisticsDataFormatter.formatWebSortData(c);
                final String msg1 = "outputWebSortData method data = " + data;
                DebugLog.logDebug();
                if (!TextUtils.isEmpty(data)) {
                    try {
                        StatisticsManager.appendToFile(data.getBytes(), webSortFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        c.close();
                    }
                } else if (c != null) c.close();
            }

            if (this.manager.serverCollectFlag) {
                Cursor c = DatabaseManager.getInstance().getDatabase("mxcommon.db").query("statisticsposition1", DbTableNames.positionColumns, null, null, null, null, null);
                String data = StatisticsDataFormatter.formatPositionData(c);
                final String msg1 = "outputPositionData data = " + data;
                DebugLog.logDebug();
                if (!TextUtils.isEmpty(data)) {
                    try {
                        StatisticsManager.appendToFile(data.getBytes(), positionFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        c.close();
                    }
                } else if (c != null) c.close();
            }

            if (this.manager.serverCollectFlag) {
                Cursor c = DatabaseManager.getInstance().getDatabase("mxcommon.db")
                        .query("promotion_stats", DbTableNames.promotionColumns,
                                null, null, null, null, null);
                String data = StatisticsDataFormatter.formatPromotionData(c);
                final String msg1 = "outputPromotionData =" + data;
                DebugLog.logDebug();
                if (!TextUtils.isEmpty(data)) {
                    try {
                        StatisticsManager.appendToFile(data.getBytes(), promotionFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        c.close();
                    }
                } else if (c != null) c.close();
            }

            // Zips the whole statisticsUiDir, with every text file appended above, into uzipName;
            // a zip error is only printed and the steps below still run.
            String uiPath = AppEnvironment.statisticsUiDir;
            try {
                ZipUtil.zipFolder(uzipName, uiPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //清空表数据
            StatisticsManager.execSql("delete  from statisticsui");
            StatisticsManager.execSql("delete from statisticsue");
            StatisticsManager.execSql("delete  from statisticswebcount");
            StatisticsManager.execSql("delete  from statisticswebsort");
            StatisticsManager.execSql("delete  from statisticsposition1");
            StatisticsManager.execSql("delete from promotion_stats");
            //清空文件
            StatisticsManager.clearStatFiles();
            //上传
            this.manager.uploadFiles(".*[_]{2}.*.zip", "https://upload.example/android/ueip", "file");
        }
        else {
            DebugLog.logInfo();
        }

        // Runs on every pass, whether or not a send happened; it reads manager.context, which init
        // sets before scheduling this task.
        boolean isAppBackground = BackgroundHelper.isAppBackground(this.manager.context);
        if(isAppBackground){
            ReaderStatistics.getInstance().postUpload();
        }

    }
}
