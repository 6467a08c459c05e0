package com.mx.garralia.cloud;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.R;
import com.mx.util.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classifies file extensions and holds the preference and notification helpers used by the cloud
 * features.
 */
public final class CloudUtils {
    private static String[] videoExtensions = new String[]{"rm", "rmvb", "avi", "mp4", "mkv", "wmv"};
    private static List<String> videoExtensionList = Arrays.asList(videoExtensions);
    private static String[] audioExtensions = new String[]{"wav", "rma", "midi", "mp3", "wma", "aac", "mpa"};
    private static List<String> audioExtensionList = Arrays.asList(audioExtensions);
    private static String[] imageExtensions = new String[]{"bmp", "jpeg", "jpg", "gif", "png"};
    private static List<String> imageExtensionList = Arrays.asList(imageExtensions);
    private static String[] documentExtensions = new String[]{"doc", "docx", "xls", "xlsx", "ppt", "pptx", "pps", "ppsx", "txt", "pdf", "odf", "wps", "epub"};
    private static List<String> documentExtensionList = Arrays.asList(documentExtensions);
    private static String[] apkExtensions = new String[]{"apk"};
    private static List<String> apkExtensionList = Arrays.asList(apkExtensions);
    private static String[] webExtensions = new String[]{"htm", "html", "php", "jsp"};
    private static List<String> webExtensionList = Arrays.asList(webExtensions);
    /**
     * Web extensions are left out of this list, although getFileType still recognises them as type
     * 6.
     */
    private static List<String> knownExtensionList = new ArrayList<>();

    static {
        knownExtensionList.addAll(videoExtensionList);
        knownExtensionList.addAll(audioExtensionList);
        knownExtensionList.addAll(imageExtensionList);
        knownExtensionList.addAll(documentExtensionList);
        knownExtensionList.addAll(apkExtensionList);
    }

    public static String getDeviceId() {
        return AppEnvironment.deviceId();
    }

    // Looks up the name of a device id in the saved device info; returns the id if not found.
    public static String findDeviceName(String str, String str2) throws JSONException {
        JSONArray jSONArray = null;
        JSONObject jSONObject = new JSONObject(str2);
        if (jSONObject.has("device_online")) {
            JSONArray onlineDevices;
            try {
                onlineDevices = jSONObject.getJSONArray("device_online");
            } catch (JSONException e) {
                e.printStackTrace();
                onlineDevices = null;
            }
            if (onlineDevices != null) {
                for (int i = 0; i < onlineDevices.length(); i++) {
                    DeviceInfo deviceInfo = new DeviceInfo(onlineDevices.getJSONObject(i).toString(), true);
                    if (deviceInfo.deviceId.equals(str)) {
                        return deviceInfo.deviceName;
                    }
                }
            }
        }
        if (jSONObject.has("device_offline")) {
            try {
                jSONArray = jSONObject.getJSONArray("device_offline");
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            if (jSONArray != null) {
                for (int i = 0; i < jSONArray.length(); i++) {
                    DeviceInfo deviceInfo = new DeviceInfo(jSONArray.getJSONObject(i).toString(), false);
                    if (deviceInfo.deviceId.equals(str)) {
                        return deviceInfo.deviceName;
                    }
                }
                return str;
            }
        }
        return str;
    }

    /**
     * Takes an extension without its dot. Returns 1 to 6 in the order checked, or -1 for empty or
     * unknown input; matching ignores case.
     */
    public static int getFileType(String str) {
        if (!TextUtils.isEmpty(str)) {
            str = str.toLowerCase(Locale.ENGLISH);
            if (videoExtensionList.contains(str)) {
                return 1;
            }
            if (audioExtensionList.contains(str)) {
                return 2;
            }
            if (imageExtensionList.contains(str)) {
                return 3;
            }
            if (documentExtensionList.contains(str)) {
                return 4;
            }
            if (apkExtensionList.contains(str)) {
                return 5;
            }
            if (webExtensionList.contains(str)) {
                return 6;
            }
        }
        return -1;
    }

    public static SharedPreferences getLocalUserPreferences(Context context, String str) {
        return getUserPreferences(context, str, false);
    }

    /**
     * One preference file per user, named "<package>.<user>"; z selects the multi-process mode.
     */
    public static SharedPreferences getUserPreferences(Context context, String str, boolean z) {
        return openPreferences(context, z, context.getPackageName() + "." + str);
    }

    // Mode 4 is MODE_MULTI_PROCESS, available from API 11.
    private static SharedPreferences openPreferences(Context context, boolean z, String str) {
        return z ? context.getSharedPreferences(str, AppEnvironment.sdkInt >= 11 ? 4 : 0) : context.getSharedPreferences(str, 0);
    }

    public static SharedPreferences getDefaultPreferences(Context context) {
        return openPreferences(context, true, context.getPackageName() + "_preferences");
    }

    public static SharedPreferences getStatsPreferences(Context context, boolean z) {
        return openPreferences(context, z, context.getPackageName() + "_stats");
    }

    public static void showUserMessageNotification(Context context, String str, String str2, String str3) {
        DebugLog.debug();
        StringBuilder stringBuilder = new StringBuilder("usnd.key=");
        stringBuilder.append(str3);
        stringBuilder.append(",content=");
        stringBuilder.append(str);
        DebugLog.error();
        // The notification id and request code are derived from the usnd key, so messages from one
        // sender replace each other while different senders stay separate.
        int hashCode = str3.hashCode();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.notification, str, System.currentTimeMillis());
        // 16 is FLAG_AUTO_CANCEL.
        notification.flags = 16;
        Intent intent = new Intent(context, MxBrowserActivity.class);
        // 268435456 is FLAG_ACTIVITY_NEW_TASK, needed to start an activity from a context that is
        // not an activity.
        intent.setFlags(268435456);
        intent.setAction(str2);
        intent.putExtra("usnd", str3);
        intent.putExtra("content", str);
        // 134217728 is FLAG_UPDATE_CURRENT, so the pending intent's extras are replaced with the
        // latest content.
        notification.setLatestEventInfo(context, context.getText(R.string.app_name), str, PendingIntent.getActivity(context, hashCode, intent, 134217728));
        notificationManager.notify(hashCode, notification);
    }

    public static void showStoredDeviceMessageNotification(Context context, String str) {
        DebugLog.debug();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.notification, context.getText(R.string.app_name), System.currentTimeMillis());
        notification.flags = 16;
        Intent intent = new Intent(context, MxBrowserActivity.class);
        intent.setFlags(268435456);
        intent.setAction("com.mx.garralia.cloud.dsnd");
        intent.putExtra("fromStorage", true);
        notification.setLatestEventInfo(context, context.getText(R.string.app_name), str, PendingIntent.getActivity(context, 0, intent, 134217728));
        // This notification uses id app_name while showDeviceMessageNotification uses the drawable
        // id, so the two do not replace each other.
        notificationManager.notify(R.string.app_name, notification);
    }

    public static void showDeviceMessageNotification(Context context, String str, String str2) {
        DebugLog.debug();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.notification, context.getText(R.string.app_name), System.currentTimeMillis());
        notification.flags = 16;
        Intent intent = new Intent(context, MxBrowserActivity.class);
        intent.setFlags(268435456);
        intent.setAction("com.mx.garralia.cloud.dsnd");
        // The extra keys here are "dsnd" and "from_storage", whereas the stored variant sets
        // "fromStorage".
        intent.putExtra("dsnd", str2);
        intent.putExtra("from_storage", false);
        notification.setLatestEventInfo(context, context.getText(R.string.app_name), str, PendingIntent.getActivity(context, 0, intent, 134217728));
        notificationManager.notify(R.drawable.notification, notification);
    }

    public static void showError(Context context, int i) {
        if (-15 == i) {
            Toast.makeText(context, R.string.cloud_err_file_not_exist, 0).show();
        }
    }

    /**
     * The key is the decimal hash of "usnd"+sender; different senders can collide on the same key.
     */
    public static String getUsndKey(String str) {
        return "" + ("usnd" + str).hashCode();
    }

    // Returns -15 when the path is empty or the file is missing.
    public static int checkFile(String str) {
        if (TextUtils.isEmpty(str) || !new File(str).exists()) {
            return -15;
        }
        return 0;
    }
}
