/*
 * Static helpers shared by the cloud code. They classify file extensions, resolve a device id to a
 * name from saved device JSON, open per-user, default and stats SharedPreferences, post the three
 * kinds of cloud notifications and check that a file exists. The check reports error -15, which
 * showError turns into a toast. Every notification uses the legacy Notification constructor with
 * setLatestEventInfo. Each one opens MxBrowserActivity through a PendingIntent whose action and
 * extras say what to show.
 */
package com.mx.garralia.cloud;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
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
     * Union of the video, audio, image, document and apk lists, filled by the static block below;
     * web extensions are not added to it.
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
    public static String findDeviceName(String deviceId, String savedDevices) throws JSONException {
        JSONArray offlineDevices = null;
        JSONObject devices = new JSONObject(savedDevices);
        if (devices.has("device_online")) {
            JSONArray onlineDevices;
            try {
                onlineDevices = devices.getJSONArray("device_online");
            } catch (JSONException e) {
                e.printStackTrace();
                onlineDevices = null;
            }
            if (onlineDevices != null) {
                for (int i = 0; i < onlineDevices.length(); i++) {
                    // Each array element is re-serialised and handed to DeviceInfo together with
                    // its online flag.
                    DeviceInfo deviceInfo = new DeviceInfo(onlineDevices.getJSONObject(i).toString(), true);
                    if (deviceInfo.deviceId.equals(deviceId)) {
                        return deviceInfo.deviceName;
                    }
                }
            }
        }
        if (devices.has("device_offline")) {
            try {
                offlineDevices = devices.getJSONArray("device_offline");
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            if (offlineDevices != null) {
                for (int i = 0; i < offlineDevices.length(); i++) {
                    DeviceInfo deviceInfo = new DeviceInfo(offlineDevices.getJSONObject(i).toString(), false);
                    if (deviceInfo.deviceId.equals(deviceId)) {
                        return deviceInfo.deviceName;
                    }
                }
                return deviceId;
            }
        }
        return deviceId;
    }

    /**
     * Returns 1 to 6 in the order video, audio, image, document, apk, web, and -1 for null, empty
     * or unknown input. For example "MP4" is lowered with the English locale to "mp4" and gives 1,
     * while "zip" gives -1.
     */
    public static int getFileType(String extension) {
        if (!TextUtils.isEmpty(extension)) {
            extension = extension.toLowerCase(Locale.ENGLISH);
            if (videoExtensionList.contains(extension)) {
                return 1;
            }
            if (audioExtensionList.contains(extension)) {
                return 2;
            }
            if (imageExtensionList.contains(extension)) {
                return 3;
            }
            if (documentExtensionList.contains(extension)) {
                return 4;
            }
            if (apkExtensionList.contains(extension)) {
                return 5;
            }
            if (webExtensionList.contains(extension)) {
                return 6;
            }
        }
        return -1;
    }

    public static SharedPreferences getLocalUserPreferences(Context context, String userId) {
        return getUserPreferences(context, userId, false);
    }

    /**
     * One preference file per user, named "<package>.<user>"; multiProcess selects the multi-process mode.
     */
    public static SharedPreferences getUserPreferences(Context context, String userId, boolean multiProcess) {
        // For example, package "com.mx.garralia" and user "42" open the file "com.mx.garralia.42".
        return openPreferences(context, multiProcess, context.getPackageName() + "." + userId);
    }

    // MODE_MULTI_PROCESS is available from API 11.
    private static SharedPreferences openPreferences(Context context, boolean multiProcess, String name) {
        // A single-process request, or a platform below API 11, opens the file in private mode.
        return multiProcess ? context.getSharedPreferences(name, AppEnvironment.sdkInt >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE) : context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getDefaultPreferences(Context context) {
        // This is the file name the platform's default shared preferences use, always opened in
        // multi-process mode here.
        return openPreferences(context, true, context.getPackageName() + "_preferences");
    }

    public static SharedPreferences getStatsPreferences(Context context, boolean multiProcess) {
        return openPreferences(context, multiProcess, context.getPackageName() + "_stats");
    }

    public static void showUserMessageNotification(Context context, String content, String action, String usndKey) {
        DebugLog.debug();
        StringBuilder stringBuilder = new StringBuilder("usnd.key=");
        stringBuilder.append(usndKey);
        stringBuilder.append(",content=");
        stringBuilder.append(content);
        DebugLog.error();
        // The hash of the key is both the PendingIntent request code and the notification id. A
        // new push from the same sender therefore replaces that sender's notification, and senders
        // do not share PendingIntents, since extras are ignored when PendingIntents are matched. A
        // null key throws.
        int hashCode = usndKey.hashCode();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The content doubles as the ticker text.
        Notification notification = new Notification(R.drawable.notification, content, System.currentTimeMillis());
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        Intent intent = new Intent(context, MxBrowserActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(action);
        intent.putExtra("usnd", usndKey);
        intent.putExtra("content", content);
        // FLAG_UPDATE_CURRENT replaces the pending intent's extras with the latest content.
        notification.setLatestEventInfo(context, context.getText(R.string.app_name), content, PendingIntent.getActivity(context, hashCode, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        notificationManager.notify(hashCode, notification);
    }

    /**
     * Carries no message in its extras, only "fromStorage" true. It uses request code 0 and the
     * fixed id R.string.app_name, so each call replaces the previous stored-message notification.
     */
    public static void showStoredDeviceMessageNotification(Context context, String content) {
        DebugLog.debug();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.notification, context.getText(R.string.app_name), System.currentTimeMillis());
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        Intent intent = new Intent(context, MxBrowserActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("com.mx.garralia.cloud.dsnd");
        intent.putExtra("fromStorage", true);
        notification.setLatestEventInfo(context, context.getText(R.string.app_name), content, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        notificationManager.notify(R.string.app_name, notification);
    }

    /**
     * Carries the raw push in "dsnd". The request code 0, target and action match
     * showStoredDeviceMessageNotification, so both resolve to the same PendingIntent and
     * FLAG_UPDATE_CURRENT gives it the latest extras. Their notification ids differ.
     */
    public static void showDeviceMessageNotification(Context context, String content, String dsnd) {
        DebugLog.debug();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.notification, context.getText(R.string.app_name), System.currentTimeMillis());
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        Intent intent = new Intent(context, MxBrowserActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("com.mx.garralia.cloud.dsnd");
        intent.putExtra("dsnd", dsnd);
        intent.putExtra("from_storage", false);
        notification.setLatestEventInfo(context, context.getText(R.string.app_name), content, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        notificationManager.notify(R.drawable.notification, notification);
    }

    /**
     * Only code -15 produces feedback; every other code is ignored.
     */
    public static void showError(Context context, int code) {
        if (-15 == code) {
            Toast.makeText(context, R.string.cloud_err_file_not_exist, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * For example, sender "7" yields the decimal hashCode of "usnd7" as a string, which may be
     * negative.
     */
    public static String getUsndKey(String senderUserId) {
        return "" + ("usnd" + senderUserId).hashCode();
    }

    // Returns -15 when the path is empty or the file is missing.
    public static int checkFile(String path) {
        // Returns 0 when the path is non-empty and exists.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return -15;
        }
        return 0;
    }
}
