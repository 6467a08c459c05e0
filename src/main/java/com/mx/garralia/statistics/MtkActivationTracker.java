/*
 * Counts tab loads of http URLs in an activation log and decides when to report the device as
 * activated. trackUrl reads a daily cap and a day-span limit from default preferences and adds a
 * timestamped entry for today while under the cap. It then asks getSendType whether the log
 * qualifies; if so, buildRequestData packs device identifiers and installed-browser info into
 * JSON, encrypts and encodes it, and an MtkActivationSender sends it. The log, current date and
 * context are static and shared with the sender, which sets activated once the server accepts,
 * ending all further tracking.
 */
package com.mx.garralia.statistics;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.util.AesCipher;
import com.mx.util.DebugLog;
import com.mx.util.PrefsUtil;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MtkActivationTracker
{

    /**
     * Lazily creates the single tracker with double-checked locking; the context passed on the
     * first call is kept for the process lifetime and later contexts are ignored.
     */
    public static MtkActivationTracker getInstance(Context context)
    {
        if(instance == null)
            synchronized(MtkActivationTracker.class)
            {
                if(instance == null)
                    instance = new MtkActivationTracker(context);
            }
        return instance;
    }

    public final void trackUrl(String url)
    {
        String tagtmp = tag;
        String tagurl = "MTKActivationTracker enable =" + enable;
        DebugLog.logEntry();
        // Once activated, whether set by the sender or loaded from preferences, every call returns
        // here without logging or sending.
        if(!enable || activated)
        {
            String tagtmpa = tag;
            DebugLog.logEntry();
            return;
        }
        if(url == null || !url.startsWith("http"))
        {
            String tagtmp4 = tag;
            DebugLog.logEntry();
            return;
        }
        // Reset before parsing so an unparsable preference leaves the minimum in place: "abc"
        // keeps 1, and "0" parses but is raised back to 1 by the max below.
        limitDays = MIN_LIMIT_DAYS;
        String activation_limit_days = PreferenceManager.getDefaultSharedPreferences(appContext).getString("activation_limit_days", MIN_LIMIT_DAYS + "");
        try
        {
            limitDays = Integer.parseInt(activation_limit_days);
        }
        catch(NumberFormatException ee)
        {
            String eea = tag;
            String eeb = ee.getMessage() + "";
            DebugLog.logError();
        }
        limitDays = Math.max(limitDays, MIN_LIMIT_DAYS);
        tabsPerDay = MIN_TABS_A_DAY;
        String activation_tabs_a_day = PreferenceManager.getDefaultSharedPreferences(appContext).getString("activation_tabs_a_day", MIN_TABS_A_DAY + "");
        try
        {
            tabsPerDay = Integer.parseInt(activation_tabs_a_day);
        }
        catch(NumberFormatException ex)
        {
            String exa = tag;
            String exb = ex.getMessage() + "";
            DebugLog.logError();
        }
        tabsPerDay = Math.max(tabsPerDay, MIN_TABS_A_DAY);
        // Real-time reporting defaults to on and starts for each accepted URL, whatever the daily
        // cap and whether an activation request is sent.
        String mtk_track_send_real_time = PreferenceManager.getDefaultSharedPreferences(appContext).getString("mtk_track_send_real_time", "enabled");
        if(mtk_track_send_real_time.equalsIgnoreCase("enabled"))
            (new MtkRealTimeSender(this, url)).execute(new Void[0]);
        String temp = tag;
        String ebb = "MTKActivationTracker track url=" + url;
        DebugLog.logEntry();
        String ebbc = tag;
        DebugLog.logEntry();
        // Dates use a fixed UTC-8 offset with no daylight-saving rules, so the day boundary does
        // not shift with the season.
        currentDate = BackgroundHelper.formatDate("yyyyMMdd", pacificTimeZone);
        // Caps entries at tabsPerDay per day: with tabsPerDay 3 and two entries already dated
        // today, a third is added, but a fourth call is not logged.
        boolean shouldTrack = enable && !activated && activatedLogs.replace(currentDate, currentDate + "_").length() - activatedLogs.length() < tabsPerDay;
        if(shouldTrack)
        {
            // Entries have the form mtk_<date>_<time>; getSendType relies on the time being the
            // third underscore-separated field.
            String logEntry = "mtk_" + currentDate + "_" + BackgroundHelper.formatTime(pacificTimeZone) + ";";
            activatedLogs += logEntry;
            PrefsUtil.putString(appContext, "mtk_activated_logs", activatedLogs);
            String tmpe = tag;
            String tmpf = "MTKActivationTracker track shouldTrack,mActivatedLogs = " + activatedLogs;
            DebugLog.logEntry();
        }
        // Any non-empty type triggers a send; because the count was just updated, the call that
        // adds today's last allowed entry sends mtk1 at once.
        String sendtype = getSendType();
        if(!"".equals(sendtype))
        {
            String tmpg = tag;
            DebugLog.logEntry();
            String request = buildRequestData(sendtype);
            (new MtkActivationSender(this, request)).execute(new Void[0]);
            return;
        }
    }

    private String getSendType()
    {
        String sendtype = "";
        if(!enable || activated)
            return sendtype;
        // each entry for today gains one extra "_", so the length difference counts today's entries
        int activatedTimes = activatedLogs.replace(currentDate, currentDate + "_").length() - activatedLogs.length();
        // Reaching the daily cap takes precedence over the day-span check, so a busy first day
        // reports as mtk1 rather than mtk2.
        if(activatedTimes >= tabsPerDay)
            return "mtk1";
        // String.split drops the trailing empty piece after the last ";", so len is the entry
        // count; an empty log yields one empty element and returns here, as does a single entry,
        // since a span needs two timestamps.
        String activatedLogsArray[] = activatedLogs.split(";");
        int len = activatedLogsArray.length;
        if(len <= 1)
            return sendtype;
        Long activatedTimeStamps[] = new Long[len];
        for(int i = 0; i < len; i++)
            activatedTimeStamps[i] = Long.valueOf(activatedLogsArray[i].split("_")[2]);

        Arrays.sort(activatedTimeStamps);
        String kk = tag;
        String kk2 = "MTKActivationTracker sendtype activatedTimeStamps =" + Arrays.toString(activatedTimeStamps);
        DebugLog.logEntry();
        // The limit is converted to milliseconds in long arithmetic; with limitDays 1 the first
        // and last entries must lie more than 86,400,000 apart to give mtk2.
        boolean needSend = activatedTimeStamps[len - 1].longValue() - activatedTimeStamps[0].longValue() > (long)limitDays * 24L * 60L * 60L * 1000L;
        if(needSend)
            sendtype = "mtk2";
        return sendtype;
    }

    private String buildRequestData(String sendtype)
    {
        AppEnvironment.getInstance();
        JSONObject json = AppEnvironment.buildActivationJson();
        try
        {
            // If any put throws, the fields added so far are still encrypted and returned below.
            json.put("m", "mtk");
            json.put("n", sendtype);
            json.put("pt", "preload");
            json.put("pn", AppEnvironment.channelId);
            JSONObject data = new JSONObject();
            data.put("app_location", BackgroundHelper.getAppLocation(appContext));
            data.put("local_mac_address", AppEnvironment.wifiMacAddress);
            data.put("imsi", AppEnvironment.simSerialNumber);
            data.put("clientid", AppEnvironment.deviceImei);
            data.put("tabs_one_day", tabsPerDay);
            data.put("limit_days", limitDays);
            data.put("aid", AppEnvironment.androidId);
            data.put("hardware_info", Build.HARDWARE);
            AppEnvironment.getInstance();
            data.put("has_sim_card", AppEnvironment.hasSimCard(appContext) ? 1 : 0);
            String brws = getOtherBrowsers(appContext);
            // uniflag is 1 only when no other browser was found.
            data.put("uniflag", brws.length() == 0 ? 1 : 0);
            data.put("otherbrow", brws);
            String asdf = tag;
            String asdfa = "send sudData = " + data;
            DebugLog.logEntry();
            json.put("data", data);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        String tmp = tag;
        String xx = "MTKActivationTracker before encryption jsonData=" + json;
        DebugLog.logEntry();
        // Stays null, and is returned as null, if encryption or encoding throws.
        String data = null;
        try
        {
            // The ciphertext is Base64-encoded without line breaks and then URL-encoded so it can
            // replace the %data% placeholder in the sender's query string.
            byte jsondata[] = AesCipher.encrypt(json.toString(), "AES_KEY_16_BYTES");
            data = new String(Base64.encode(jsondata, Base64.NO_WRAP), "UTF-8");
            String stringgg = tag;
            String stringgga = "after AES encrypted = " + data;
            DebugLog.logEntry();
            data = Uri.encode(data);
            String stringggb = tag;
            String stringggbb = "after urlencode =" + data;
            DebugLog.logEntry();
        }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        String e1 = tag;
        String e2 = "prepareRequestData data = " + data;
        DebugLog.logEntry();
        return data;
    }

    /**
     * Lists every activity that would open a browsable http link, skipping this app and
     * com.android.browser, and returns their package names each followed by ";", or an empty
     * string when none remain.
     */
    private static String getOtherBrowsers(Context context)
    {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.BROWSABLE");
        intent.setData(Uri.parse("http://www.google.com"));
        String brws = "";
        for(ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_UNINSTALLED_PACKAGES))
        {
            String browserPackage = resolveInfo.activityInfo.packageName;
            if(!TextUtils.equals(browserPackage, context.getPackageName()) && !"com.android.browser".equals(browserPackage))
                brws += browserPackage + ";";
        }

        return brws;
    }

    private MtkActivationTracker(Context context)
    {
        activated = false;
        tabsPerDay = MIN_TABS_A_DAY;
        limitDays = MIN_LIMIT_DAYS;
        appContext = context;
        if(!enable)
        {
            String flag = PreferenceManager.getDefaultSharedPreferences(appContext).getString("flag_mtk", "disabled");
            enable = "enabled".equalsIgnoreCase(flag);
        }
        // The log and activated flag are loaded only when tracking is enabled; they are what carry
        // the daily cap and activation across restarts.
        if(enable)
        {
            activatedLogs = PreferenceManager.getDefaultSharedPreferences(appContext).getString("mtk_activated_logs", "");
            activated = PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("mtk_has_been_activated", false);
        }
    }

    private static MtkActivationTracker instance;
    static Context appContext;
    /**
     * Semicolon-separated entry log, kept in memory and written to the mtk_activated_logs
     * preference on every append.
     */
    private static String activatedLogs;
    private int tabsPerDay;
    private int limitDays;
    private static String currentDate;
    /**
     * Package-visible so the sender can set it after a 200 reply.
     */
    boolean activated;
    private static int MIN_LIMIT_DAYS = 1;
    private static int MIN_TABS_A_DAY = 3;
    private static final TimeZone pacificTimeZone;
    private static boolean enable = true;
    static final String tag;

    static
    {
        tag = MtkActivationTracker.class.getSimpleName();
        pacificTimeZone = new SimpleTimeZone(-28800000, "America/Los_Angeles");
    }
}
