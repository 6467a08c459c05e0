/*
 * Dispatches incoming cloud push messages for a CloudManager. Each push is routed by its "app_id"
 * to an in-app broadcast, a status-bar notification or a device-list sync. A message whose what is
 * 100 only shows the "cloud closed" toast. Any other message must carry a ParcelableJsonObject
 * under "body", and its json string is parsed as the push. A "storage_changed" action inside the
 * nested "message" JSON is checked first. After that, "usnd" and "dsnd" pushes play a sound and
 * are either broadcast to the browser or merged into a notification by SyncMessageHelper, and
 * "dmgt" pushes are broadcast or trigger DeviceManager.syncDevices.
 */
package com.mx.garralia.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.mx.melberio.AccountManager;
import com.mx.garralia.AppEnvironment;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.R;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.core.AppBroadcaster;
import com.mx.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Handler is built with the implicit no-argument super constructor, so it runs on the Looper
 * of the thread that creates it; the manager supplies the context for every branch.
 */
final class CloudMessageHandler extends Handler {
    final CloudManager manager;

    CloudMessageHandler(CloudManager cloudManager) {
        this.manager = cloudManager;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what == 100) {
            Toast.makeText(this.manager.context, this.manager.context.getString(R.string.cloud_closed), Toast.LENGTH_LONG).show();
            return;
        }
        Bundle data = message.getData();
        // The Bundle needs the app's class loader before getParcelable, otherwise unparcelling the
        // app-defined ParcelableJsonObject cannot resolve the class.
        data.setClassLoader(ParcelableJsonObject.class.getClassLoader());
        // If "body" is absent, getParcelable returns null and reading json throws a
        // NullPointerException outside every try block below, so it leaves handleMessage.
        String body = ((ParcelableJsonObject) data.getParcelable("body")).json;
        StringBuilder stringBuilder = new StringBuilder("CloudManager: client handleMessage is working obj: body: ");
        stringBuilder.append(body);
        DebugLog.debug();
        try {
            // A body that is not a JSON object is printed by the outer catch and the push is
            // dropped.
            JSONObject jSONObject = new JSONObject(body);
            SyncMessageHelper helper = SyncMessageHelper.getInstance();
            Context context = this.manager.context;
            stringBuilder = new StringBuilder("pushMes:  \n");
            stringBuilder.append(jSONObject.toString());
            DebugLog.verbose();
            try {
                // getString throws when "app_id" is missing, which the inner catch handles; an
                // empty id falls through and does nothing.
                String appId = jSONObject.getString("app_id");
                if (!TextUtils.isEmpty(appId)) {
                    // This check runs before the app-id branches, so every push must have a
                    // "message" value that parses as JSON with an "action" key; if either is
                    // missing, a JSONException drops the push before usnd, dmgt or dsnd handling.
                    if ("storage_changed".equals(new JSONObject(jSONObject.getString("message")).getString("action"))) {
                        DebugLog.debug();
                        Intent intent = new Intent("com.mx.garralia.cloud.storage");
                        intent.putExtra("storage_changed", jSONObject.toString());
                        AppBroadcaster.getInstance().sendBroadcast(intent);
                    } else if ("usnd".equals(appId)) {
                        DebugLog.debug();
                        // The sound plays before the foreground test, so it plays whether the push
                        // is broadcast or notified.
                        BackgroundHelper.alert(context, R.raw.sound_receive_push);
                        UserNotification userNotification = new UserNotification(jSONObject);
                        // The push goes in-app only when the app is foreground and
                        // MxBrowserActivity is on top; otherwise it becomes a status-bar
                        // notification.
                        if (BackgroundHelper.isAppForeground(context, context.getPackageName()) && BackgroundHelper.isActivityOnTop(context, MxBrowserActivity.class.getName())) {
                            Intent intent = new Intent("com.mx.garralia.cloud.usnd");
                            AccountManager.getInstance();
                            // checkUsndMessage also appends the push to the sender's stored group
                            // in the user's preferences, so both branches update the stored
                            // history the same way.
                            intent.putExtra("content", helper.checkUsndMessage(context, jSONObject.toString(), AccountManager.getCurrentUserId()));
                            intent.putExtra("senderUserId", userNotification.senderUserId);
                            intent.putExtra("postscript", userNotification.postscript);
                            // The same usnd key is the preference key in SyncMessageHelper and,
                            // hashed again, the notification id, so pushes from one sender share
                            // one notification.
                            intent.putExtra("usnd", CloudUtils.getUsndKey(userNotification.senderUserId));
                            AppBroadcaster.getInstance().sendBroadcast(intent);
                        } else {
                            AccountManager.getInstance();
                            CloudUtils.showUserMessageNotification(context, helper.checkUsndMessage(context, jSONObject.toString(), AccountManager.getCurrentUserId()), "com.mx.garralia.cloud.usnd", CloudUtils.getUsndKey(userNotification.senderUserId));
                        }
                    } else if ("dmgt".equals(appId)) {
                        if (BackgroundHelper.isAppForeground(context, context.getPackageName())) {
                            Intent intent = new Intent("com.mx.garralia.cloud.dmgt");
                            intent.putExtra("dmgt", jSONObject.toString());
                            AppBroadcaster.getInstance().sendBroadcast(intent);
                        } else {
                            // Gives AppEnvironment a context when it has none, before the
                            // background device sync runs.
                            if (AppEnvironment.getInstance().isContextNull()) {
                                AppEnvironment.getInstance().init(context);
                            }
                            DeviceManager.getInstance(context).syncDevices();
                        }
                    } else if ("dsnd".equals(appId)) {
                        // Unlike the usnd branch, the sound is played with the application
                        // context.
                        BackgroundHelper.alert(context.getApplicationContext(), R.raw.sound_receive_push);
                        if (BackgroundHelper.isAppForeground(context, context.getPackageName()) && BackgroundHelper.isActivityOnTop(context, MxBrowserActivity.class.getName())) {
                            StringBuilder stringBuilder2 = new StringBuilder("SyncMessageHelper---parseSyncMessage----forground---mes: ");
                            stringBuilder2.append(jSONObject.toString());
                            DebugLog.debug();
                            Intent intent = new Intent("com.mx.garralia.cloud.dsnd");
                            intent.putExtra("dsnd", jSONObject.toString());
                            // false here marks that the push itself travels in the "dsnd" extra.
                            intent.putExtra("from_storage", false);
                            AppBroadcaster.getInstance().sendBroadcast(intent);
                        } else {
                            StringBuilder stringBuilder2 = new StringBuilder("SyncMessageHelper---parseSyncMessage---background----mes: ");
                            stringBuilder2.append(jSONObject.toString());
                            DebugLog.debug();
                            try {
                                AccountManager.getInstance();
                                // checkViewMessage stores the push under "dsnd" and returns the
                                // combined summary text; its JSONException is caught here and the
                                // notification is skipped.
                                CloudUtils.showStoredDeviceMessageNotification(context, helper.checkViewMessage(context, jSONObject.toString(), AccountManager.getCurrentUserId()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        "tbsc".equals(appId);
                    }
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
            } catch (NullPointerException e3) {
                e3.printStackTrace();
            }
        } catch (JSONException e4) {
            e4.printStackTrace();
        }
    }
}
