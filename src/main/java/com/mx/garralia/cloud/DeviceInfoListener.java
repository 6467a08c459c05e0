package com.mx.garralia.cloud;

/** Told when DeviceManager has read a new device list. */
public interface DeviceInfoListener {
	/** json: the list as the device server gave it ({"device_online":[..],"device_offline":[..]}). */
	void onDeviceInfoChanged(String json);
}
