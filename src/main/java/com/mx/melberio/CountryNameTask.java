/*
 * Fetches the country name in the background and hands the JSON reply to ProfileClient, reporting
 * progress 45 before the request and 46 after it.
 */
package com.mx.melberio;

import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

final class CountryNameTask extends AsyncTask<Void, Void, JSONObject>
{
    final ProfileClient client;

    CountryNameTask(ProfileClient client)
    {
        this.client = client;
    }

    @Override // android.os.AsyncTask
    protected final JSONObject doInBackground(Void[] params)
    {
        return getCountryName();
    }

    /**
     * Any parse, I/O or JSON error is printed and yields null, which handleCountryNameResponse
     * ignores without telling the listener.
     */
    private JSONObject getCountryName() {
    	JSONObject res = null;
    	try {
    		res = ProfileClient.postCountryName();
    	} catch (ParseException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	return res;
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(JSONObject result)
    {
        ProfileClient.notifyProgress(this.client, 46);
        try
        {
            // Only a reply with code 0 reaches the listener, through onCountryName.
            ProfileClient.handleCountryNameResponse(this.client, result);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override // android.os.AsyncTask
    protected final void onPreExecute()
    {
        ProfileClient.notifyProgress(this.client, 45);
    }
}
