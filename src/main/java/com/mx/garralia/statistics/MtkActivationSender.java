/*
 * Sends one already-encrypted activation payload to the activation server on a background thread.
 * On an HTTP 200 reply it marks the owning MtkActivationTracker as activated and saves that flag,
 * so the tracker stops sending on later tab loads. The tracker builds the payload and starts this
 * task from trackUrl; the task only puts it into a fixed URL.
 */
package com.mx.garralia.statistics;

import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.mx.garralia.net.HttpClient;
import com.mx.util.DebugLog;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

final class MtkActivationSender extends AsyncTask<Void, Void, Void>
{

    MtkActivationSender(MtkActivationTracker tracker, String data)
    {
        super();
        owner = tracker;
        this.data = data;
    }

    @Override
    protected final Void doInBackground(Void avoid[])
    {
        return sendToServer();
    }

    private Void sendToServer()
    {
        HttpClient client = new HttpClient();
        try
        {
            String urlTemplate = "http://activation.example/v4/enc?keyid=default&data=%data%";
            String request = urlTemplate.replace("%data%", data);
            String s = MtkActivationTracker.tag;
            String message = "MTKActivationTracker sendToServer request =" + request;
            DebugLog.logEntry();
            // Any non-200 status or thrown exception leaves owner.activated false, so the next
            // qualifying trackUrl call builds and sends a fresh request.
            HttpResponse response = client.send(request, 3);
            if(response.getStatusLine().getStatusCode() == 200)
            {
                owner.activated = true;
                // The tracker's constructor reads this same key back, so activation survives
                // process restarts.
                PreferenceManager.getDefaultSharedPreferences(MtkActivationTracker.appContext).edit().putBoolean("mtk_has_been_activated", owner.activated).commit();
                String success = MtkActivationTracker.tag;
                DebugLog.logEntry();
            }
        }
        catch(ClientProtocolException clientprotocolexception)
        {
            clientprotocolexception.printStackTrace();
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        if(!owner.activated)
        {
            String kk = MtkActivationTracker.tag;
            DebugLog.logEntry();
        }
        return null;
    }

    final MtkActivationTracker owner;
    final String data;
}
