/*
 * Runs one verification-code request for a mobile number and country off the main thread. It then
 * reports progress 44 and passes the reply to handleVerifyCodeResponse on the main thread. No
 * progress is reported before the request.
 */
package com.mx.melberio;

import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

final class VerifyCodeTask extends AsyncTask<Void, Void, JSONObject>
{
    final ProfileClient client;
    final String mobile;
    final String country;

    VerifyCodeTask(ProfileClient client, String mobile, String country)
    {
        this.client = client;
        this.mobile = mobile;
        this.country = country;
    }

    @Override // android.os.AsyncTask
    protected final JSONObject doInBackground(Void[] params)
    {
        return postQueryVerifyCode();
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(JSONObject result)
    {
        ProfileClient.notifyProgress(this.client, 44);
        try
        {
            ProfileClient.handleVerifyCodeResponse(this.client, result);
            return;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Any parse, I/O or JSON error is printed and yields null; a null reply sends no result code,
     * only the progress 44.
     */
    private JSONObject postQueryVerifyCode() {
    	JSONObject res = null;
    	try {
    		res = ProfileClient.queryVerifyCode(this.mobile, this.country);
    	} catch (ParseException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	return res;
    }
}
