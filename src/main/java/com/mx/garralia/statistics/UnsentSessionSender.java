/*
 * Sends the sessions that SessionTracker.keepUnsentSession saved. It reads the unsend_sessions
 * JSON array from the default preferences, queues each entry through track, and then writes back
 * an empty array. SessionTracker.sendUnsentSessions posts it only when AppEnvironment.enabled is
 * set.
 */
package com.mx.garralia.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mx.util.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;

final class UnsentSessionSender implements Runnable {

    final  SessionTracker tracker;
    final  Context context;

    UnsentSessionSender(SessionTracker tracker, Context context) {
        this.tracker = tracker;
        this.context = context;
    }

    @Override
    public final void run() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        String strUnsentSessions = prefs.getString("unsend_sessions", "[]");
        try {
            JSONArray unsentSessions = new JSONArray(strUnsentSessions);
            for (int i = 0; i < unsentSessions.length(); i++) {
                String strSession = unsentSessions.getString(i);
                tracker.track(strSession);
            }
            
            // Written right after queuing, without waiting for the sends to finish; if the stored
            // array cannot be parsed, this step is skipped and the stored value stays.
            boolean commitResult = prefs.edit().putString("unsend_sessions", "[]").commit();
            String commitLog = "sendRemainingSessions commitResult=" +
                    commitResult+ ";ThreadInfo=" + Thread.currentThread();
            DebugLog.trace();
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
