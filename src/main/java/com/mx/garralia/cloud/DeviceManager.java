/*
 * Keeps the current user's list of other bound devices, refreshed from a device status service and
 * cached in per-user preferences under pref_device_info. One lazily created instance loads that
 * cache on construction and registers for the dmgt broadcast; requestRefresh hands work to a
 * DeviceRefreshTask on TaskExecutor. syncDevices fetches status through fetchDeviceStatus, which
 * first re-binds this phone via bindDevice when the stored bind address no longer matches.
 * parseDeviceInfo rebuilds the map from the online and offline arrays, keeps this phone's own
 * entry apart and notifies the listener. lastRequestSucceeded records the outcome of the latest
 * HTTP post and decides whether the getters schedule a refresh.
 */
package com.mx.garralia.cloud;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mx.melberio.AccountManager;
import com.mx.garralia.AppEnvironment;
import com.mx.garralia.DatabaseManager;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.garralia.net.HttpJsonClient;
import com.mx.core.AppBroadcaster;
import com.mx.core.Skinnable;
import com.mx.core.TaskExecutor;
import com.mx.util.DebugLog;
import com.mx.util.LoginValidator;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManager implements Skinnable {
    private final static String TAG = DeviceManager.class.getSimpleName();
    
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile DeviceManager instance = null;
    /**
     * Reflects only whether the latest postData call threw, not whether the server reported an
     * error.
     */
    private boolean lastRequestSucceeded = false;
    /**
     * Keyed by deviceId; this phone's own entry is never put here.
     */
    private HashMap<String, DeviceInfo> devices;
    private Context context;
    private DeviceInfoListener listener;
    /**
     * Assigned when a parsed entry's id equals CloudUtils.getDeviceId(); parseDeviceInfo does not
     * reset it, so once found it keeps suppressing the bind step there.
     */
    private DeviceInfo localDevice = null;

    static{
		// Runs once on class load and sets process-wide properties that make Java networking
		// prefer IPv4 addresses.
		System.setProperty("java.net.preferIPv4Stack", "true");
		System.setProperty("java.net.preferIPv6Addresses", "false");
	}
    
    /**
     * A JSON error in the cache is only printed, so the manager starts with an empty map.
     */
    private DeviceManager(Context c) {
        context = c;
        devices = new HashMap<String, DeviceInfo>();
		try {
			// With no cached value the default is empty and parseDeviceInfo returns at once.
			String infoStr = CloudUtils.getLocalUserPreferences(context, AccountManager.getInstance().getCurrentUserId()).getString("pref_device_info", "");
			parseDeviceInfo(infoStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        try {
			// A failed registration is only printed; the manager still works but will not refresh
			// on the dmgt broadcast.
			AppBroadcaster.getInstance().register("com.mx.garralia.cloud.dmgt", this);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
    }

    /**
     * The context is used only on the first call; later calls ignore their argument.
     */
    public static DeviceManager getInstance(Context context) {
        if (instance == null) {
        	synchronized (DeviceManager.class) {
        		if (instance == null)
        			instance = new DeviceManager(context);
			}
        }
        return instance;
    }

	/**
	 * An empty string returns before the clear, so the old map survives. Otherwise the map is
	 * emptied first, and a JSONException from a bad entry leaves it partly refilled and skips the
	 * listener. Synchronized on the same monitor getDeviceList uses for its copy.
	 */
	private synchronized void parseDeviceInfo(String infoStr) throws JSONException {
		if (TextUtils.isEmpty(infoStr)) return;
		devices.clear();
		JSONObject deviceInfoJSON = null;
		deviceInfoJSON = new JSONObject(infoStr);
		// read online device info
		if (deviceInfoJSON.has("device_online")) {
			JSONArray onLineArray = null;
			// A key that is present but not an array is printed and that section skipped.
			try {
				onLineArray = deviceInfoJSON.getJSONArray("device_online");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (onLineArray != null) {
				for (int i = 0; i < onLineArray.length(); i++) {
					JSONObject obj = onLineArray.getJSONObject(i);
					DeviceInfo deviceInfo = new DeviceInfo(obj.toString(), true);
					// Later entries with the same id replace earlier ones, so an id listed in both
					// arrays ends up offline because the offline array is read second.
					if (deviceInfo.deviceId.equals(CloudUtils.getDeviceId())) {
						localDevice = deviceInfo;
					} else {
						devices.put(deviceInfo.deviceId, deviceInfo);
					}
				}
			}
		}

		// read offline device info
		if (deviceInfoJSON.has("device_offline")) {
			JSONArray offLineArray = null;
			try {
				offLineArray = deviceInfoJSON.getJSONArray("device_offline");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (offLineArray != null) {
				for (int i = 0; i < offLineArray.length(); i++) {
					JSONObject obj = offLineArray.getJSONObject(i);
					DeviceInfo deviceInfo = new DeviceInfo(obj.toString(), false);
					if (deviceInfo.deviceId.equals(CloudUtils.getDeviceId())) {
						localDevice = deviceInfo;
					} else {
						devices.put(deviceInfo.deviceId, deviceInfo);
					}
				}
			}
		}
		
		//if local device is not bind, do binding
		if (localDevice == null) {
			// try bind again
			bindDevice();
		}
		// Reached only when every entry parsed; the listener receives the raw JSON text.
		if (listener != null) {
			listener.onDeviceInfoChanged(infoStr);
		}
	}
	
    /**
     * Replaces any earlier listener; null stops notifications.
     */
    public final void setListener(DeviceInfoListener listener) {
    	this.listener = listener;
    }

    /**
     * This should be only called in background. Never call this in main thread.
     */
    private boolean bindDevice() {
    	// Success needs a non-empty reply without a "result" key. A reply that fails to parse as
    	// JSON leaves bindResult null and therefore also counts as success, while a null or empty
    	// reply counts as failure.
    	boolean bindSucceeded = false;
        JSONObject bindData = buildBindParams();
        String url = "https://device-u.cloudsync.example/device/bind/" + AccountManager.getInstance()
                .getCurrentUserId();
        String result = postData(url, bindData.toString());
		if (result != null && !result.equals("")) {
			JSONObject bindResult = null;
			try {
				bindResult = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (bindResult != null && bindResult.has("result")) {
				try {
					int errorCode = bindResult.getInt("result");
					// A missing message key throws here, which is caught, so the error code then
					// goes unlogged.
					String msg = bindResult.getString("message");
					logBindError(errorCode, msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			} else {
				bindSucceeded = true;
			}
		}
		
		String message = "bindData="+bindData.toString()+",bindResult="+result+",bound="+bindSucceeded;
		DebugLog.debug();
		if (bindSucceeded) {
			// Stores the address that was sent, not one from the reply; fetchDeviceStatus compares
			// these values later. The port was put as text, and optInt parses it back, giving 0 if
			// it cannot.
			final int devicePort = bindData.optInt("device_port");
			String tempIp = bindData.optString("device_ip");
			CloudUtils.getLocalUserPreferences(context, AccountManager.getInstance().getCurrentUserId()).edit()
				.putString("device_ip", tempIp)
				.putInt("device_port", devicePort).commit();
		}
        return bindSucceeded;
    }

	private static void logBindError(int errorCode, String msg) {
		String message = "bind.errorCode=" + errorCode + ",bind.message=" + msg;
		DebugLog.debug();
	}

    /**
     * A JSONException leaves the object partly filled, and it is still returned and posted.
     */
    private JSONObject buildBindParams() {
        JSONObject result = new JSONObject();
        try {
            result.put("app", AppEnvironment.schemePrefix);
            result.put("device_id", CloudUtils.getDeviceId());
            // Fixed to the same type string DeviceInfo maps to the phone icons.
            result.put("device_type", "phone/android");
            result.put("device_name", AppEnvironment.deviceModel);
            result.put("key",
                    AccountManager.getInstance().getHashKey());
            result.put("client_version", AppEnvironment.appVersion);
            result.put("language", AppEnvironment.language);
            result.put("os_version", AppEnvironment.osVersion);
            result.put("device_ip", LoginValidator.getLocalIpAddress());
            // Width and height joined by "*", for example "1080*1920".
            String resolution = BackgroundHelper.getScreenWidth(context) + "*"
                    + BackgroundHelper.getScreenHeight(context);
            result.put("device_resolution", resolution);
			result.put("device_port", "" + DatabaseManager.getInstance().getPort());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Binds first unless a bind address is stored and still valid. No stored ip or a stored port
     * of 0 forces a bind. A negative current port skips the bind. Otherwise the ports must match
     * and the stored ip must be empty or equal the current one; a changed local ip with the same
     * port still re-binds.
     */
    private String fetchDeviceStatus() {
    	boolean needBindBefore = true;
    	String boundIp = CloudUtils.getLocalUserPreferences(
				context, AccountManager.getInstance().getCurrentUserId())
				.getString("device_ip", null);
    	int boundPort = CloudUtils.getLocalUserPreferences(
				context, AccountManager.getInstance().getCurrentUserId())
				.getInt("device_port", 0);
    	if(boundIp != null && boundPort != 0) {
			int currentPort = DatabaseManager.getInstance().getPort();
			if (currentPort >= 0) {
				if (currentPort == boundPort) {
					String currentIp = LoginValidator.getLocalIpAddress();
					if ("".equals(boundIp) || boundIp.equals(currentIp)) {
						needBindBefore = false;
					}
				}
			} else {
				needBindBefore = false;
			}
    	}
    	
		if (needBindBefore) {
			bindDevice();
		}
        JSONObject data = new JSONObject();
        try {
            data.put("app", AppEnvironment.schemePrefix);
            data.put("device_id", CloudUtils.getDeviceId());
            data.put("key",
                    AccountManager.getInstance().getHashKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://device-u.cloudsync.example/device/status/" + AccountManager.getInstance()
        		.getCurrentUserId();
        String result = postData(url, data.toString());
		String message = "getDeviceList.url=" + url + ",result=" + result
				+ ",data=" + data.toString();
		DebugLog.debug();
		// A reply that is not JSON is only printed and returned as is.
		if (result != null) {
			try {
				JSONObject error = new JSONObject(result);
				int errorCode = error.optInt("result");
				// Result code 20 wipes the cache and map, attempts one re-bind and refetches once;
				// the second reply is returned unchecked.
				if (20 == errorCode) {
					DebugLog.info();
					CloudUtils.getLocalUserPreferences(context, AccountManager.getInstance().getCurrentUserId()).edit()
					.remove("pref_device_info").commit();
					devices.clear();
					// rebind, if rebind failed as well, do nothing.
					bindDevice();
					// do refetch actions whether rebind succeed or failed
					result = postData(url, data.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

        return result;
    }


    /**
     * Sets lastRequestSucceeded to true whenever post returns without throwing, even with an error
     * body. Returns null on any exception.
     */
    private String postData(String url, String data) {
    	String result = null;
    	try {
    		HttpJsonClient client = new HttpJsonClient();
    		client.setContentType("application/json");
    		result = client.post(url, data);
    		lastRequestSucceeded = true;
    	}catch(SocketTimeoutException e) {
    		e.printStackTrace();
    		lastRequestSucceeded = false;
    	}catch (Exception e) {
    		lastRequestSucceeded = false;
    		String message = "Exception," + "postData "+ " url = " + url + "; data = " + data;
    		DebugLog.info();
    		e.printStackTrace();
        }
        return result;
    }

	@Override
	public void onReceiveAction(Context context, Intent intent) {
		String message = "onReceiveAction intent = " + intent;
		DebugLog.info();
		if (intent.getAction() == null) {
			DebugLog.info();
			return;
		}
		if ("com.mx.garralia.cloud.dmgt".equals(intent.getAction())) {
			requestRefresh(true);
		}
	}
      
    /**
     * A null, empty or non-JSON reply, or one with a "result" key, is treated as failure and the
     * cached list is reparsed instead. Returns true only when a fresh reply parsed without error.
     */
    public final boolean syncDevices() {
    	boolean bound = false;
		JSONObject result = null;
		String infoStr = fetchDeviceStatus();
		try {
			if (!TextUtils.isEmpty(infoStr))
				result = new JSONObject(infoStr);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (result == null || result.has("result")) {
			try {
				if (result != null && result.has("result")) {
					int errorCode = result.getInt("result");
					String msg = result.getString("message");
					logBindError(errorCode, msg);
				}
				// After the code-20 path the cache was removed, so this reads an empty string,
				// parseDeviceInfo returns early and the map stays empty.
				parseDeviceInfo(CloudUtils.getLocalUserPreferences(
						context, AccountManager.getInstance().getCurrentUserId()).getString(
								"pref_device_info", ""));
			} catch (JSONException e) {
				String message = "deviceInfo=" + infoStr;
				DebugLog.debug();
				e.printStackTrace();
			}
		} else {
			try {
				parseDeviceInfo(infoStr);
				bound = true;
			} catch (JSONException e) {
				String message = "deviceInfo=" + infoStr;
				DebugLog.debug();
				e.printStackTrace();
			}
			// Outside the try, so the reply is cached even when parseDeviceInfo threw on it.
			CloudUtils.getLocalUserPreferences(context, AccountManager
					.getInstance().getCurrentUserId()).edit()
					.putString("pref_device_info", infoStr).commit();
		}
		String message = "deviceInfoList.size=" + devices.size();
		DebugLog.debug();
    	return bound;
    }

    public final boolean hasDevices() {
    	if (!lastRequestSucceeded) {
    		// Reached only after a failed request, which already satisfies requestRefresh's
    		// condition, so a task is always scheduled here.
    		requestRefresh(false);
    	}
    	return devices.keySet().size() > 0;
    }
    
    public final boolean isRequestSucceeded() {
    	return lastRequestSucceeded;
    }

	/**
	 * A failed last request forces a refresh before the copy is made. The returned list is new,
	 * but it shares the DeviceInfo objects with the map.
	 */
	public final ArrayList<DeviceInfo> getDeviceList() {
		if (!lastRequestSucceeded) {
			requestRefresh(true);
		}
		ArrayList<DeviceInfo> list;
		// a refresh refills the map in parseDeviceInfo meanwhile
		synchronized (this) {
			list = new ArrayList<DeviceInfo>(devices.values());
		}
		Collections.sort(list);
		return list;
	}

	public final void requestRefresh(boolean emergency) {
		// With emergency false, a successful last request and a non-empty map, nothing is
		// scheduled; each passing call submits a new task without checking for one already queued.
		if (emergency || !lastRequestSucceeded || devices.size() == 0) {
			TaskExecutor.getInstance().execute(new DeviceRefreshTask(this));
		}
	}
    
    /**
     * Returns null for an unknown id and for this phone's own id, which is kept out of the map.
     */
    public final DeviceInfo getDevice(String deviceId) {
    	return devices.get(deviceId);
    }

	public final boolean hasBindAddress() {
		String boundIp = CloudUtils.getLocalUserPreferences(
				context, AccountManager.getInstance().getCurrentUserId()).getString("device_ip", null);
		int boundPort = CloudUtils.getLocalUserPreferences(
				context, AccountManager.getInstance().getCurrentUserId()).getInt("device_port", 0);
		
		// True when an ip is stored and the port is not negative; the default port of 0 still
		// counts.
		return !(boundIp == null || boundPort < 0);
	}
}
