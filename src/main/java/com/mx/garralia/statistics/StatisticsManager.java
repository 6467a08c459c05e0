/*
 * Central statistics singleton. init reads the server and user collection flags from preferences
 * and schedules StatisticsInitTask. The record methods queue small Runnable recorders through
 * CoreHelper, and these insert or bump rows in mxcommon.db tables. The recorders and the init task
 * call back into the static helpers here for SQL, stat-file paths and file appends. The manager
 * also holds the UI button lookup map and the upload pass, which posts each matching zip in
 * tempDir as multipart data and deletes it once sent.
 */
package com.mx.garralia.statistics;

import android.content.Context;
import android.database.SQLException;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.DatabaseManager;
import com.mx.garralia.R;
import com.mx.garralia.net.HttpClient;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.core.CoreHelper;
import com.mx.util.DebugLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public final class StatisticsManager
{
    /**
     * Set by init and null until then; StatisticsInitTask reads it for its background check.
     */
    Context context = null;
    /**
     * Read from the "server_collect_flag" preference string, where any value other than "true"
     * turns it off; it gates the web count, sort, position and promotion exports.
     */
    boolean serverCollectFlag = true;
    private static StatisticsManager instance = null;
    /**
     * From the "experience_improved" preference, defaulting to whether the resource string equals
     * "true"; on its own it gates recording of UI taps and events.
     */
    private boolean userCollectFlag = false;
    /**
     * Shared by the init task and uploadFiles: true means a send is still owed, and uploadFiles
     * sets it from each upload result, which is true on failure.
     */
    boolean sendPending = false;
    HashMap<String, Integer> appIds = new HashMap<String, Integer>();
    /**
     * Keys are "type_button" strings built by putUiButtonId; values are boxed report ids.
     */
    private HashMap uiButtonIds = new HashMap();

    /**
     * Created on first call and reused afterwards, so every recorder and task shares one set of
     * flags and maps.
     */
    public static StatisticsManager getInstance()
    {
        if (instance == null)
        {
            instance = new StatisticsManager();
        }
        return instance;
    }

    private StatisticsManager()
    {
    }

    /**
     * Must run before any recording: until then userCollectFlag is false, so recordUiButton,
     * recordUiCommand and recordEvent drop everything.
     */
    public final void init(Context context)
    {
        this.context = context;
        this.serverCollectFlag = PreferenceManager2.getInstance().getString("server_collect_flag", "true").equals("true");
        this.userCollectFlag = PreferenceManager2.getInstance().getBoolean("experience_improved", this.context.getResources().getString(R.string.pref_experience_improved_default).equals("true"));
        final String msg = "serverCollectFlag = " + this.serverCollectFlag +
                "userCollectFlag = " + this.userCollectFlag;
        DebugLog.logInfo();
        CoreHelper.ensureInitialized();
        CoreHelper.runTaskLater(new StatisticsInitTask(this));
    }

    /**
     * True only when both the server flag and the user flag are on.
     */
    public final boolean isCollectEnabled()
    {
        return this.serverCollectFlag && this.userCollectFlag;
    }

    /**
     * Posts every file in tempDir whose name matches regex. A successful upload deletes the file,
     * and a failed one leaves it for the next pass. After the loop, sendPending reflects only the
     * last file's result.
     */
    final void uploadFiles(final String regex, final String filesUrl, final String part)
    {
        File[] files = new File(AppEnvironment.tempDir).listFiles(new StatFileFilter(regex));
        if (files != null)
        {
            for (int i = 0; i < files.length; i++)
            {
                final String msg;
                final String path = files[i].getPath();
                //上传文件
                sendPending = uploadFile(path, filesUrl, part);
                msg = "send file" + path + " to " + filesUrl + " flag=" + sendPending;
                DebugLog.logInfo();
                if (!sendPending)
                {
                    new File(path).delete();
                }
            }
        }
    }

    /**
     * Returns true on failure, not success: any exception or a non-200 status sets the flag. The
     * body is one multipart part: the opening boundary, a Content-Disposition naming fileParam and
     * the file's base name, a blank line, the raw bytes, then the closing boundary.
     */
    private static boolean uploadFile(final String pathName, final String uploadUrl, final String fileParam)
    {
        boolean flag = false;
        try
        {
            String lineEnd = "\r\n";
            String boundary = "******";
            String twoHyphens = "--";
            URL url = new URL(uploadUrl.trim());
            new HttpClient();
            HttpURLConnection conn = HttpClient.openConnection(url);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type",
                    new StringBuilder("multipart/form-data;boundary=").append(boundary).toString());
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            dos.writeBytes(twoHyphens + boundary + lineEnd);
            // Only the part after the last '/' is sent, so "/tmp/a__b.zip" goes up as "a__b.zip".
            dos.writeBytes("Content-Disposition: form-data; name=\"" + fileParam + "\"; filename=\"" + pathName.substring(pathName.lastIndexOf("/") + 1)
                    + "\"" + lineEnd);
            dos.writeBytes(lineEnd);
            FileInputStream fis = new FileInputStream(pathName);
            byte[] buffer = new byte[8192];
            int count = 0;
            while ((count = fis.read(buffer)) != -1)
            {
                dos.write(buffer, 0, count);
            }
            fis.close();
            dos.writeBytes(lineEnd);
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            dos.flush();
            // Reading the response completes the request; the body is only logged, and success is
            // judged by the status code alone.
            InputStream is = conn.getInputStream();
            InputStreamReader isr = new InputStreamReader(is, "utf-8");
            BufferedReader br = new BufferedReader(isr);
            String result = br.readLine();
            String resultTemp = "";
            while (result != null)
            {
                resultTemp += result;
                result = br.readLine();
            }
            final String msg = "Result code =" + resultTemp;
            DebugLog.logDebug();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                flag = true;
            }
            dos.close();
            is.close();

        }
        catch (Exception e)
        {
            e.printStackTrace();
            flag = true;
        }
        return flag;
    }

    /**
     * The name is appended directly, so "position" becomes statisticsUiDir + "position.txt", which
     * lands inside that folder only when statisticsUiDir ends with a separator.
     */
    static String getStatFilePath(String path)
    {
        return AppEnvironment.statisticsUiDir + path + ".txt";
    }


    /**
     * Deletes regular files directly inside statisticsUiDir; subfolders and their contents are
     * left in place.
     */
    static void clearStatFiles()
    {
        final File file = new File(AppEnvironment.statisticsUiDir);
        if (file.exists())
        {
            for (File child : file.listFiles())
            {
                if (child.isFile())
                {
                    child.delete();
                }
            }
        }
    }

    //追加数据到文件
    static void appendToFile(byte[] data, String path) throws IOException
    {
        // A null path writes nothing; otherwise the file is opened in append mode, created if
        // absent, and closed even when the write throws.
        if (path != null)
        {
            FileOutputStream fos = new FileOutputStream(path, true);
            try
            {
                fos.write(data);
                fos.flush();
            }
            finally
            {
                fos.close();
            }
        }
    }

    void putUiButtonId(int ui_type, int ui_button, int value)
    {
        String key = ui_type + "_" + ui_button;
        uiButtonIds.put(key, value);
    }

    /**
     * Returns 0 for an unmapped pair, which recordUiButton then ignores because it records only
     * positive ids.
     */
    private int getUiButtonId(int ui_type, int ui_button)
    {
        String key = ui_type + "_" + ui_button;
        if (uiButtonIds.containsKey(key)) {
            return (Integer) uiButtonIds.get(key);
        }
        return 0;
    }

    /**
     * Runs raw SQL on mxcommon.db and swallows SQLException and IllegalStateException, so callers
     * never learn that a statement failed.
     */
    static void execSql(String sql)
    {
        try
        {
            DatabaseManager.getInstance().getDatabase("mxcommon.db").execSQL(sql);
            final String msg = sql + ";ThreadInfo=" + Thread.currentThread();
            DebugLog.logDebug();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            DebugLog.logInfo();
        }
        catch(IllegalStateException e){
            e.printStackTrace();
        }
    }

    /**
     * Checks only userCollectFlag, not the server flag, and ignores non-positive button ids; the
     * row change happens later on a CoreHelper task.
     */
    public final void recordUiButton(int uiType, int button)
    {
        String msg = "collectUiByButton ui_type=" + uiType;
        DebugLog.logDebug();
        if (userCollectFlag && button > 0)
        {
            CoreHelper.ensureInitialized();
            CoreHelper.runTask(new UiTapRecorder(this, uiType, button));
        }
    }

    /**
     * Translates a command id into a report id through the map filled by StatisticsInitTask and
     * then records it; e.g. type 8 with R.id.share_page gives 1.
     */
    public final void recordUiCommand(int uiType, int commandId)
    {
        if (userCollectFlag)
        {
            String msg = "ui_type=" + uiType + ",commandid=" + commandId + ",ui_button=" + getUiButtonId(uiType, commandId);
            DebugLog.logInfo();
            recordUiButton(uiType, getUiButtonId(uiType, commandId));
        }
    }

    /**
     * Synchronized, but it only queues an EventRecorder; duplicate detection happens when that
     * task runs.
     */
    public final synchronized void recordEvent(int eventType, String content)
    {
        if (userCollectFlag)
        {
            try
            {
                CoreHelper.ensureInitialized();
                CoreHelper.runTask(new EventRecorder(this, content, eventType));
            }
            catch(Exception e){
                e.printStackTrace();
            }

        }
    }

    public final void sendStatistics()
    {
        CoreHelper.ensureInitialized();
        CoreHelper.runTask(new SendStatisticsTask(this));
    }

    /**
     * Passes viewName as the recorder's content and webCount as its eventType, so rows are counted
     * per (webCount, viewName) pair; no collection flag is checked here.
     */
    public final void recordWebCount(int webCount, String viewName)
    {
        try{
            CoreHelper.ensureInitialized();
            CoreHelper.runTask(new WebCountRecorder(this, viewName, webCount));
        }
        catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * viewName becomes the recorder's content and content becomes its sort value; no collection
     * flag is checked here.
     */
    public final void recordWebSort(String content, String viewName)
    {
        try{
            CoreHelper.ensureInitialized();
            CoreHelper.runTask(new WebSortRecorder(this, viewName, content));
        }
        catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Stores the current time in whole seconds since the epoch.
     */
    public static void saveLaunchTime() {
        long currtime = System.currentTimeMillis() / 1000;
        PreferenceManager2.getInstance().putLong("lanuch_time_last", currtime);
    }

    /**
     * Returns -1 when no launch time is stored; otherwise it returns whole days elapsed, rounded
     * down by integer division: 90000 seconds gives 90000 / 86400 = 1. A stored time later than
     * now gives a negative second count, which is returned unchanged.
     */
    public static int getDaysSinceLaunch() {
        long lasttime = PreferenceManager2.getInstance().getLong("lanuch_time_last", -1);
        int secondsSinceLaunch = (int) (lasttime > 0 ? (System.currentTimeMillis() / 1000) - lasttime : lasttime);
        return (int) (secondsSinceLaunch > 0 ? Math.floor(secondsSinceLaunch / (24 * 60 * 60)) : secondsSinceLaunch);
    }
}
