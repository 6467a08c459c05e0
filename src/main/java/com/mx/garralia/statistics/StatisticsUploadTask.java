/*
 * Runs one statistics report on a background thread. The owning ActivationTracker builds the
 * payload for the given mode, the task puts it into the tracker's report URL, and an HTTP 200
 * reply makes it call ActivationTracker.recordActivation for that mode.
 */
package com.mx.garralia.statistics;

import android.content.Context;
import android.os.AsyncTask;

import com.mx.garralia.net.HttpClient;
import com.mx.util.DebugLog;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

final class StatisticsUploadTask extends AsyncTask<Object, Object, Boolean>
{
    StatisticsUploadTask(ActivationTracker tracker, Context context, int mode)
    {
        this.context = context;
        this.mode = mode;
        owner = tracker;
    }

    @Override
    protected final Boolean doInBackground(Object aobj[])
    {
        return sendRequest();
    }

    private Boolean sendRequest()
    {
        String requestData = owner.buildRequestData(context, mode);
        HttpClient client = new HttpClient();
        try
        {
            String request = owner.reportUrl.replace("%data%", requestData);
            String str = owner.tag;
            String str1 = "request = " + request;
            DebugLog.logEntry();
            // Any other status or a thrown exception skips recordActivation, leaving the report
            // unrecorded.
            HttpResponse response = client.send(request, 0);
            if(response.getStatusLine().getStatusCode() == 200) {
                String str2 = owner.tag;
                DebugLog.logEntry();
                ActivationTracker.recordActivation(owner, context, mode);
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
        catch(Exception exception) { }
        // The result is true whether or not the report succeeded, so callers cannot use it to
        // detect failure.
        return Boolean.valueOf(true);
    }

    final ActivationTracker owner;
    final int mode;
    final Context context;
}
