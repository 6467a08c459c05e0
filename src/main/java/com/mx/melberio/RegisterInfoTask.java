/*
 * Runs one registration request off the main thread. Progress 43 is reported first, the static
 * post runs in the background, and on completion progress 44 is reported and the reply goes to
 * handleRegisterResponse.
 */
package com.mx.melberio;

import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

final class RegisterInfoTask extends AsyncTask<Void, Void, JSONObject>
{
    /**
     * Constructor arguments are kept for the background call; extras is the array passed on from
     * ProfileClient.register.
     */
    final ProfileClient client;
    final String account;
    final String password;
    final String[] extras;

    RegisterInfoTask(ProfileClient client, String account, String password, String[] extras)
    {
        this.client = client;
        this.account = account;
        this.password = password;
        this.extras = extras;
    }

    @Override // android.os.AsyncTask
    protected final JSONObject doInBackground(Void[] params)
    {
        return postRegisterInfo();
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(JSONObject result)
    {
        ProfileClient.notifyProgress(this.client, 44);
        try
        {
            ProfileClient.handleRegisterResponse(this.client, result);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override // android.os.AsyncTask
    protected final void onPreExecute()
    {
        ProfileClient.notifyProgress(this.client, 43);
    }
    
    /**
     * Parse, I/O and JSON errors are printed and become null, which handleRegisterResponse
     * ignores, so the listener then sees only progress 44.
     */
    private JSONObject postRegisterInfo() {
    	JSONObject res = null;
    	try {
    		res = ProfileClient.postRegisterInfo(this.client, this.account, this.password, this.extras);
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
