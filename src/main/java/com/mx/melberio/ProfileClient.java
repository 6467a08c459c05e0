/*
 * Sends account registration, mobile verification-code and country-name requests as form-encoded
 * POSTs, each on its own AsyncTask, and turns each JSON reply into numeric codes for a
 * ProfileListener. init must run before any request, since it sets the URL fields and the Context
 * used for network checks. Each request method either reports 15 or starts a task. That task calls
 * the static post method here in the background and the matching handle method on completion,
 * reporting progress codes around the request.
 */
package com.mx.melberio;

import android.content.Context;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.net.HttpJsonClient;
import com.mx.util.DebugLog;
import com.mx.util.LoginValidator;
import com.mx.garralia.net.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProfileClient
{
    /**
     * Set together with password by postRegisterInfo on the background thread, and read back by
     * handleRegisterResponse to pass to onRegistered.
     */
    String account;
    private Context context;
    
    /**
     * Server URLs shared by all instances; they stay null until init runs.
     */
    static String registerUrl;
    static String countryNameUrl;
    static String verifyCodeUrl;
    
    String password;
    ProfileListener listener;
    
    /**
     * Created lazily by getInstance; the public constructor also allows other instances, and these
     * share the static URLs.
     */
    private static ProfileClient instance = null;

    public ProfileClient()
    {
    }

    public final void init(Context context)
    {
        AppEnvironment.getInstance();
        // A country value containing CN selects the first set of endpoints; any other value
        // selects the second.
        if (AppEnvironment.country.contains("CN"))
        {
            registerUrl = "https://profile-api-u.cn.example/register";
            countryNameUrl = "https://profile-api-u.cn.example/getCountryName";
            verifyCodeUrl = "https://profile-api-u.cn.example/getMobileVcode";
        } else {
            registerUrl = "https://profile-api-u.example/register";
            countryNameUrl = "https://profile-api-u.example/getCountryName";
            verifyCodeUrl = "https://profile-api-u.example/getMobileVcode";
        }
        this.context = context;
    }

    public final void setListener(ProfileListener listener)
    {
        this.listener = listener;
    }
    
    /**
     * Codes sent while no listener is set are dropped.
     */
    private void notifyCode(int code) {
        if (listener != null) {
            listener.onResult(code);
        }
    }

    public static ProfileClient getInstance()
    {
        if (instance == null)
            instance = new ProfileClient();
        return instance;
    }

    public final void register(String username, String password, String... pinfo)
    {
    	// Any code other than 14 from the validator goes straight to the listener and no request
    	// is made.
    	int nResult = LoginValidator.validate(username, password);
    	// 14 means the input passed validation
    	if (nResult == 14) {
    		// 15 reports that no network is available; requestVerifyCode and requestCountryName
    		// use the same code.
    		if (!NetworkUtils.isNetworkAvailable(this.context)) {
    			notifyCode(15);
    		} else {
    			RegisterInfoTask registerTask = new RegisterInfoTask(this, username, password, pinfo);
    			registerTask.execute(new Void[0]);
    		}
    	} else {
    		notifyCode(nResult);	
    	}
    }

    public final void requestVerifyCode(String mobile, String country)
    {
        if (!NetworkUtils.isNetworkAvailable(this.context))
        {
            notifyCode(15);
            return;
        }
        VerifyCodeTask verifyCodeTask = new VerifyCodeTask(this, mobile, country);
        verifyCodeTask.execute(new Void[0]);
    }

    public final void requestCountryName()
    {
        if (!NetworkUtils.isNetworkAvailable(this.context))
        {
            notifyCode(15);
            return;
        }
        CountryNameTask countryNameTask = new CountryNameTask(this);
        countryNameTask.execute(new Void[0]);
    }

    /**
     * Builds the form body and posts it to registerUrl. extras must hold at least the account
     * type, and for mobile accounts extras[1] and extras[2] must hold the country and the mobile
     * code. Returns the parsed reply, or null when the HTTP client returns null.
     */
    static JSONObject postRegisterInfo(ProfileClient client, String account, String password, String[] extras) throws IOException, JSONException
    {
        String lang;
        String url;
        client.account = account;
        client.password = password;
        ArrayList list = new ArrayList();
        // The language tag joins language and country with a hyphen, so zh and CN give zh-CN.
        lang = AppEnvironment.language + "-" + AppEnvironment.country;
        String langMessage = "language = " + lang;
        DebugLog.trace();
        list.add(new BasicNameValuePair("ln", lang));
        String mAccountType = extras[0];
        list.add(new BasicNameValuePair("accounttype", mAccountType));
        list.add(new BasicNameValuePair("app", "mxa"));
        AppEnvironment.getInstance();
        String device = AppEnvironment.deviceId();
        list.add(new BasicNameValuePair("device", device));
        list.add(new BasicNameValuePair("password", password));
        // Account types other than email or mobile send no account field at all.
        if ("email".equals(extras[0]))
        {
            list.add(new BasicNameValuePair("email", account));
        }
        else if ("mobile".equals(extras[0]))
        {
            String mCountry = extras[1];
            list.add(new BasicNameValuePair("country", mCountry));
            list.add(new BasicNameValuePair("mobile", account));
            String pcode = extras[2];
            list.add(new BasicNameValuePair("mobilecode", pcode));
        }
        // Despite its name, url holds the encoded form body, which is posted as the request body.
        url = URLEncodedUtils.format(list, "UTF-8");

        String requestMessage = "postRegisterInfo, post request:" + url;
        DebugLog.debug();
        HttpJsonClient httpClient = new HttpJsonClient();
        httpClient.setContentType("application/x-www-form-urlencoded");
        String res = httpClient.post(registerUrl, url, 3);
        String responseMessage = "postRegisterInfo response=" + res;
        DebugLog.trace();

        if (res != null) {
            // A reply that is not valid JSON throws JSONException to the task, which turns it into
            // null.
            return new JSONObject(res);
        }
        return null;
    }

    /**
     * Progress codes used by the tasks are 43 and 44 around registration, 44 after a verify-code
     * request, and 45 and 46 around the country-name request.
     */
    static void notifyProgress(ProfileClient client, int progress)
    {
        if (client.listener != null)
            client.listener.onProgress(progress);
    }

    /**
     * Code 0 with msg ok gives 40 and then onRegistered with the saved account and password. Code
     * 1 maps each known msg to its own code and any other msg to 41. A null reply, any other code,
     * or code 0 with another msg sends nothing, and a missing code or msg field throws
     * JSONException.
     */
    static void handleRegisterResponse(ProfileClient client, JSONObject response) throws JSONException {
        String str;
        if (response != null)
            switch (response.getInt("code"))
            {
              case 0:
                str = response.getString("msg");
                if ((str != null) && (str.equalsIgnoreCase("ok")))
                {
                  client.notifyCode(40);
                  if (client.listener != null)
                      client.listener.onRegistered(client.account, client.password);
                }

                break;
              case 1:
                str = response.getString("msg");
                if (str != null)
                {
                    if (str.equalsIgnoreCase("param_error"))
                    {
                        client.notifyCode(48);
                    }
                    else if (str.equalsIgnoreCase("email_error"))
                    {
                      client.notifyCode(55);
                    }
                    else if (str.equalsIgnoreCase("mobile_error"))
                    {
                      client.notifyCode(49);
                    }
                    else if (str.equalsIgnoreCase("email_exist"))
                    {
                      client.notifyCode(42);
                    }
                    else if (str.equalsIgnoreCase("mobile_exist"))
                    {
                      client.notifyCode(50);
                    }
                    else if (str.equalsIgnoreCase("mobilecode_error"))
                    {
                      client.notifyCode(53);
                    }
                    else if (str.equalsIgnoreCase("password_error"))
                    {
                      client.notifyCode(54);
                    }
                    else if (str.equalsIgnoreCase("system_error"))
                    {
                      client.notifyCode(52);
                    }
                    else if (str.equalsIgnoreCase("county_error"))
                    {
                      client.notifyCode(59);
                    }
                    else if (str.equalsIgnoreCase("mobilecode_expired"))
                    {
                      client.notifyCode(60);
                    }
                    else
                    {
                      client.notifyCode(41);
                    }
                }
                break;
              default:
            }
    }

    /**
     * Uses the same form fields as registration, minus account type and password, plus country and
     * mobile; the body is posted to verifyCodeUrl.
     */
    static JSONObject queryVerifyCode(String mobile, String country) throws IOException, JSONException {
        ArrayList params;
        params = new ArrayList();

        String lang = AppEnvironment.language + "-" + AppEnvironment.country;
        String langMessage = "language = " + lang;

        DebugLog.trace();

        params.add(new BasicNameValuePair("ln", lang));
        params.add(new BasicNameValuePair("app", "mxa"));
        AppEnvironment.getInstance();

        String device = AppEnvironment.deviceId();

        params.add(new BasicNameValuePair("device", device));

        params.add(new BasicNameValuePair("country", country));
        params.add(new BasicNameValuePair("mobile", mobile));

        String body = URLEncodedUtils.format(params, "UTF-8");
        String requestMessage = "postQueryVerifyCode, post request:" + body;

        DebugLog.debug();

        HttpJsonClient httpClient = new HttpJsonClient();

        httpClient.setContentType("application/x-www-form-urlencoded");
        String response = httpClient.post(verifyCodeUrl, body, 3);
        String responseMessage = "postQueryVerifyCode, post response:" + response;
        DebugLog.debug();

        if (response != null) {
            return new JSONObject(response);
        }
        return null;
    }

    /**
     * Code 0 with msg ok reports 57, and code 1 maps known msgs to codes and any other to 56. Here
     * mobile_exists, with an s, maps to 50, while the registration handler matches mobile_exist.
     */
    static void handleVerifyCodeResponse(ProfileClient client, JSONObject response) throws JSONException
    {
        if (response != null)
            switch (response.getInt("code"))
            {
            case 0:
                String str = response.getString("msg");

                if (str != null && str.equalsIgnoreCase("ok"))
                {
                    client.notifyCode(57);
                }
            break;
            case 1:
                String err_str = response.getString("msg");
                if (err_str != null) {
                    if(err_str.equalsIgnoreCase("param_error")) {
                        client.notifyCode(48);
                    } else if(err_str.equalsIgnoreCase("mobile_error")) {
                        client.notifyCode(49);
                    } else if(err_str.equalsIgnoreCase("mobile_exists")) {
                        client.notifyCode(50);
                    } else if(err_str.equalsIgnoreCase("limit_times")) {
                        client.notifyCode(51);
                    } else if(err_str.equalsIgnoreCase("system_error")) {
                        client.notifyCode(52);
                    } else if(err_str.equalsIgnoreCase("country_unsupported")) {
                        client.notifyCode(58);
                    } else {
                        client.notifyCode(56);
                    }
                }
            break;
            }
    }

    /**
     * Posts only the app and device fields to countryNameUrl and returns the parsed reply, or
     * null.
     */
    static JSONObject postCountryName() throws IOException, JSONException
    {
        ArrayList postParams = new ArrayList();
        postParams.add(new BasicNameValuePair("app", "mxa"));
        AppEnvironment.getInstance();
        String device = AppEnvironment.deviceId();
        postParams.add(new BasicNameValuePair("device", device));
        String url = URLEncodedUtils.format(postParams, "UTF-8");
        String requestMessage = "getCountryName, post request:" + url;
        DebugLog.debug();
        HttpJsonClient httpClient = new HttpJsonClient();
        httpClient.setContentType("application/x-www-form-urlencoded");
        String res = httpClient.post(countryNameUrl, url, 3);

        if (res != null) {
            return new JSONObject(res);
        }
        return null;

    }

    static void handleCountryNameResponse(ProfileClient client, JSONObject response) throws JSONException
    {
        // Only code 0 is acted on: its name field goes to onCountryName, and any other code sends
        // nothing.
        if (response != null && response.getInt("code") == 0)
        {
            String country = response.getString("name");
            if (client.listener != null) {
                client.listener.onCountryName(country);
            }
        }
    }
}
