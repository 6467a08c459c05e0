/*
 * Builds notification text for device-to-device ("dsnd") and user-to-user ("usnd") pushes and
 * keeps pending pushes in per-user multi-process SharedPreferences. A lazily created singleton
 * keeps in-memory counters: one running dsnd group with a shared type and sender, and one
 * UsndGroup per usnd sender. A count becomes -1 once a push differs in type (or, for dsnd, in
 * sender). getTypeText and getSenderText then choose "more"/"multiple" strings instead of a
 * number. The dsnd group resets only when the stored "dsnd" entry is empty. parseLanSyncMessage
 * feeds LAN-received dsnd pushes into the same summary path.
 */
package com.mx.garralia.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mx.melberio.AccountManager;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.R;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.core.AppBroadcaster;
import com.mx.util.DebugLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SyncMessageHelper {
    /**
     * Created on the first getInstance call and kept for the process.
     */
    private static SyncMessageHelper instance;
    /**
     * Holds {"body":[...]}, the same text that checkViewMessage stores under the "dsnd"
     * preference.
     */
    private JSONObject jsonBody = new JSONObject();
    // -1 once the pending messages differ in type
    private int dsndNumTotal = 0;
    // -1 once the pending messages come from different senders
    private int dsndSameSender = 0;
    private String dsndType = "";
    private String dsndSender = "";
    /**
     * Keyed by sender user id and kept only in memory, so after a process restart the first push
     * from a sender starts a new group even if preferences still hold older messages.
     */
    private HashMap<String, UsndGroup> usndMap = new HashMap<>();

    private SyncMessageHelper() {
    }

    public static SyncMessageHelper getInstance() {
        if (instance == null) {
            instance = new SyncMessageHelper();
        }
        return instance;
    }

    public final void parseLanSyncMessage(Context context, JSONObject jSONObject) {
        if (jSONObject != null) {
            try {
                String appId = jSONObject.getString("app_id");
                if (!TextUtils.isEmpty(appId)) {
                    // The sound plays for any non-empty app id, but only "dsnd" is handled
                    // further.
                    BackgroundHelper.alert(context, R.raw.sound_receive_push);
                    if ("dsnd".equals(appId)) {
                        if (BackgroundHelper.isAppForeground(context, context.getPackageName()) && BackgroundHelper.isActivityOnTop(context, MxBrowserActivity.class.getName())) {
                            StringBuilder foregroundLog = new StringBuilder("SyncMessageHelper---parseLanSyncMessage----forground---mes: ");
                            foregroundLog.append(jSONObject.toString());
                            DebugLog.debug();
                            Intent intent = new Intent("com.mx.garralia.cloud.dsnd");
                            intent.putExtra("dsnd", jSONObject.toString());
                            intent.putExtra("from_storage", false);
                            AppBroadcaster.getInstance().sendBroadcast(intent);
                            return;
                        }
                        StringBuilder stringBuilder = new StringBuilder("SyncMessageHelper---parseLanSyncMessage---background----mes: ");
                        stringBuilder.append(jSONObject.toString());
                        DebugLog.debug();
                        String body = jSONObject.toString();
                        AccountManager.getInstance();
                        // Unlike the cloud path, this notification carries the raw push in its
                        // "dsnd" extra.
                        CloudUtils.showDeviceMessageNotification(context, checkViewMessage(context, body, AccountManager.getCurrentUserId()), jSONObject.toString());
                    }
                }
            } catch (Exception e) {
                // Any exception, including JSON errors, is logged and swallowed.
                e.getMessage();
                DebugLog.error();
                e.printStackTrace();
            }
        }
    }

    public final String checkUsndMessage(Context context, String body, String userId) throws JSONException {
        SharedPreferences preferences = CloudUtils.getUserPreferences(context, userId, true);
        UserNotification userNotification = new UserNotification(body);
        String key = CloudUtils.getUsndKey(userNotification.senderUserId);
        UsndGroup existing = this.usndMap.get(userNotification.senderUserId);
        UsndGroup group;
        // Appends only when the preferences already hold this sender's key and the in-memory map
        // has its group; otherwise a fresh group replaces any earlier one.
        if (!preferences.getString(key, "").equals("") && existing != null) {
            group = this.usndMap.get(userNotification.senderUserId);
            String type = userNotification.type;
            group.messages.put(new JSONObject(body));
            // Once the count is -1 it stays -1, even if later types match the group type again.
            if (group.count != -1 && group.type.equals(type)) {
                group.count++;
            } else {
                group.count = -1;
            }
        } else {
            group = new UsndGroup(userNotification.type, new JSONObject(body));
            this.usndMap.put(userNotification.senderUserId, group);
        }
        StringBuilder sb = new StringBuilder("usnd.file.id=");
        sb.append(userNotification.senderUserId);
        sb.append("usnd.file.value");
        sb.append(group.messages.toString());
        DebugLog.info();
        // The whole group array overwrites the sender's key; commit writes synchronously.
        preferences.edit().putString(key, group.messages.toString()).commit();
        // The result is the "from" text with the sender id, two spaces, then the type summary.
        String string = context.getString(R.string.cloud_usnd_notification_from, userNotification.senderUserId) + "  ";
        return string + getTypeText(context, group.count, group.type, "usnd");
    }

    public final String checkViewMessage(Context context, String body, String userId) throws JSONException {
        StringBuilder stringBuilder = new StringBuilder("checkViewMessage is working  body: ");
        stringBuilder.append(body);
        stringBuilder.append(" userId: ");
        stringBuilder.append(userId);
        DebugLog.debug();
        SharedPreferences preferences = CloudUtils.getUserPreferences(context, userId, true);
        stringBuilder = new StringBuilder("dsnd: ");
        stringBuilder.append(preferences.getString("dsnd", ""));
        DebugLog.verbose();
        // Nothing stored means the previous messages were viewed: start over.
        if (preferences.getString("dsnd", "").equals("")) {
            this.jsonBody = new JSONObject();
            this.jsonBody.put("body", new JSONArray());
            this.dsndNumTotal = 0;
            this.dsndSameSender = 0;
            this.dsndType = "";
            this.dsndSender = "";
        }
        DsndMessage dsndMessage = new DsndMessage(body);
        // The first push after a reset fixes the group's type and sender.
        if (this.dsndType.equals("")) {
            this.dsndType = dsndMessage.type;
        }
        if (this.dsndSender.equals("")) {
            this.dsndSender = dsndMessage.fromDevice;
        }
        // For example, after a reset a "text" push from device A gives counts 1 and 1, and a
        // second such push gives 2 and 2. A later "image" push from A sets the type count to -1
        // and the sender count to 3.
        if (this.dsndNumTotal != -1 && this.dsndType.equals(dsndMessage.type)) {
            this.dsndNumTotal++;
        } else {
            this.dsndNumTotal = -1;
        }
        if (this.dsndSameSender != -1 && this.dsndSender.equals(dsndMessage.fromDevice)) {
            this.dsndSameSender++;
        } else {
            this.dsndSameSender = -1;
        }
        JSONArray jSONArray = new JSONArray();
        if (this.jsonBody.has("body")) {
            jSONArray = this.jsonBody.getJSONArray("body");
        }
        // The body is stored as a string element, not as a parsed object.
        jSONArray.put(body);
        this.jsonBody.put("body", jSONArray);
        preferences.edit().putString("dsnd", this.jsonBody.toString()).commit();
        // The type text and sender text are concatenated with no separator.
        return getTypeText(context, this.dsndNumTotal, this.dsndType, "dsnd") + getSenderText(context, this.dsndSameSender, this.dsndSender, userId);
    }

    /**
     * sameSenderCount == -1 means there were several senders. Otherwise the device name is looked
     * up, and an unresolved id is shown as "unknown device".
     */
    private static String getSenderText(Context context, int sameSenderCount, String sender, String userId) {
        String text;
        // A count of -1 means several senders and uses the "multiple" string.
        if (sameSenderCount == -1) {
            text = context.getString(R.string.cloud_dsnd_message_from_multiple);
        } else {
            String deviceName;
            try {
                deviceName = CloudUtils.findDeviceName(sender, CloudUtils.getLocalUserPreferences(context, userId).getString("pref_device_info", ""));
            } catch (JSONException e) {
                e.printStackTrace();
                deviceName = sender;
            }
            // The lookup returns the id itself when the device is not found or the parse failed,
            // so that case shows "unknown device".
            text = context.getString(R.string.cloud_dsnd_message_from_someone, deviceName.equals(sender) ? context.getString(R.string.cloud_unknow_device) : deviceName);
        }
        return text;
    }

    /**
     * Returns "" for an unknown kind, or for an unknown type with a non-negative count; "file" is
     * recognised only for usnd.
     */
    private static String getTypeText(Context context, int count, String type, String kind) {
        String text = "";
        if ("dsnd".equals(kind)) {
            if (count == -1) {
                text = context.getString(R.string.cloud_dsnd_message_total_more);
            } else if (type.equals("text")) {
                text = context.getString(R.string.cloud_dsnd_message_type_text, Integer.valueOf(count));
            } else if (type.equals("image")) {
                text = context.getString(R.string.cloud_dsnd_message_type_image, Integer.valueOf(count));
            } else if (type.equals("link")) {
                text = context.getString(R.string.cloud_dsnd_message_type_link, Integer.valueOf(count));
            }
        } else if ("usnd".equals(kind)) {
            if (count == -1) {
                text = context.getString(R.string.cloud_usnd_message_total_more);
            } else if (type.equals("text")) {
                text = context.getString(R.string.cloud_usnd_message_type_text, Integer.valueOf(count));
            } else if (type.equals("image")) {
                text = context.getString(R.string.cloud_usnd_message_type_image, Integer.valueOf(count));
            } else if (type.equals("link")) {
                text = context.getString(R.string.cloud_usnd_message_type_link, Integer.valueOf(count));
            } else if (type.equals("file")) {
                text = context.getString(R.string.cloud_usnd_message_type_usnd, Integer.valueOf(count));
            }
        }
        return text;
    }
}
