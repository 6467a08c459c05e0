/*
 * Holds one device record parsed from a JSON object string and picks the drawable that represents
 * it. The JSON constructor reads every text field with getString, so a missing key aborts
 * construction with a JSONException; the online flag comes from the caller, not the JSON.
 * updateIconResId derives iconResId from deviceType, online and inLan, and runs only from the JSON
 * constructor and setInLan, so writing the public fields directly leaves the icon stale. Equality
 * and hashing use deviceId alone, while compareTo orders by online state, LAN state and login
 * count.
 */
package com.mx.garralia.cloud;

import com.mx.garralia.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo implements Comparable {
	public String deviceName; 
	public String deviceResolution; 
	public String lastLoginTime; 
	public String deviceType; 
	public String bindTime; 
	public String deviceId; 
	public String language; 
	/**
	 * Kept as the raw JSON text and converted to a number only when sorting.
	 */
	public String loginCount; 
	public String osVersion; 
	public String deviceIp; 
	public String clientVersion; 
	public boolean online; 
	/**
	 * Derived by updateIconResId; an instance made with the no-argument constructor keeps 0 until
	 * setInLan is called.
	 */
	public int iconResId; // 图标
	public String devicePort;
	/**
	 * Never read from the JSON, so it is false after construction until setInLan sets it.
	 */
	public boolean inLan;

	/**
	 * Leaves every field null, false or 0; no icon is chosen.
	 */
	public DeviceInfo() {
		
	}
	
	/**
	 * The boolean sets the online flag, and inLan is still false here, so the first icon chosen is
	 * always the online or offline variant.
	 */
	public DeviceInfo(String data, boolean isOnline) throws JSONException {
		JSONObject json = new JSONObject(data);
		this.deviceName = json.getString("device_name");
		this.deviceResolution = json.getString("device_resolution");
		this.lastLoginTime = json.getString("last_login_time");
		this.deviceType = json.getString("device_type");
		this.bindTime = json.getString("bind_time");
		this.deviceId = json.getString("device_id");
		this.language = json.getString("language");
		this.loginCount = json.getString("login_count");
		this.osVersion = json.getString("os_version");
		this.deviceIp = json.getString("device_ip");
		this.clientVersion = json.getString("client_version");
		this.online = isOnline;
		this.devicePort = json.getString("device_port");
		// Must follow the assignments above because the icon depends on online and deviceType.
		updateIconResId();
	}
	
	public final void setInLan(boolean inLan) {
		this.inLan = inLan;
		updateIconResId();
	}
	
	/**
	 * Chooses the online or offline variant by deviceType, then, if inLan is set, overwrites it
	 * with the LAN variant whatever the online state. For example, "pc/mac" with online false and
	 * inLan true first gets ic_tab_macintosh_offline, then ic_tab_macintosh_lan. Any other type,
	 * including null, falls to the terminal icons. Comparing against the constant avoids a
	 * NullPointerException on a null deviceType.
	 */
	private void updateIconResId() {
		if (this.online) {
			if ("pc/windows".equals(this.deviceType))
				this.iconResId = R.drawable.ic_tab_computer_online;
			else if ("pc/mac".equals(this.deviceType))
				this.iconResId = R.drawable.ic_tab_macintosh_online;
			else if ("pad/android".equals(this.deviceType))
				this.iconResId = R.drawable.ic_tab_pad_online;
			else if ("pad/ipad".equals(this.deviceType))
				this.iconResId = R.drawable.ic_tab_ipad_online;
			else if ("phone/android".equals(this.deviceType))
				this.iconResId = R.drawable.ic_tab_phone_online;
			else 
				this.iconResId = R.drawable.ic_tab_terminal_online;
		} else {
			if ("pc/windows".equals(this.deviceType))
				this.iconResId = R.drawable.ic_tab_computer_offline;
			else if ("pc/mac".equals(this.deviceType))
				this.iconResId = R.drawable.ic_tab_macintosh_offline;
			else if ("pad/android".equals(this.deviceType))
				this.iconResId = R.drawable.ic_tab_pad_offline;
			else if ("pad/ipad".equals(this.deviceType))
				this.iconResId = R.drawable.ic_tab_ipad_offline;
			else if ("phone/android".equals(this.deviceType))
				this.iconResId = R.drawable.ic_tab_phone_offline;
			else 
				this.iconResId = R.drawable.ic_tab_terminal_offline;
		}
		
		// Checked after the online block so that LAN membership takes priority over the
		// online/offline icon.
		if (this.inLan) {
			if ("pc/windows".equals(this.deviceType))
				this.iconResId = R.drawable.ic_tab_computer_lan;
			else if ("pc/mac".equals(this.deviceType))
				this.iconResId = R.drawable.ic_tab_macintosh_lan;
			else if ("pad/android".equals(this.deviceType))
				this.iconResId = R.drawable.ic_tab_pad_lan;
			else if ("pad/ipad".equals(this.deviceType))
				this.iconResId = R.drawable.ic_tab_ipad_lan;
			else if ("phone/android".equals(this.deviceType))
				this.iconResId = R.drawable.ic_tab_phone_lan;
			else 
				this.iconResId = R.drawable.ic_tab_terminal_lan;
		}
	}

	@Override
	public final int hashCode() {
		// Only deviceId contributes, matching equals; a null id hashes to 31.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((deviceId == null) ? 0 : deviceId.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DeviceInfo other = (DeviceInfo) obj;
		// Two records with null ids count as equal.
		if (deviceId == null) {
			if (other.deviceId != null)
				return false;
		} else if (!deviceId.equals(other.deviceId))
			return false;
		return true;
	}

	/**
	 * Online devices come first, then LAN devices, then by descending loginCount. loginCount must
	 * parse as an int or NumberFormatException is thrown.
	 */
	@Override
	public final int compareTo(Object another) {
		// Throws ClassCastException for a non-DeviceInfo argument. Comparing other's count against
		// this one gives descending order: this "3" against other "10" yields Integer.compare(10,
		// 3) = 1, so this record sorts after the other.
		DeviceInfo other = (DeviceInfo)another;
		//check online status
		if (other.online != this.online)
			return this.online ? -1 : 1;
		//check lan
		if (other.inLan != this.inLan)
			return this.inLan ? -1 : 1;
		//check login count
		return Integer.compare(Integer.parseInt(other.loginCount), Integer.parseInt(this.loginCount));
	}

	@Override
	public final String toString() {
		return "DeviceObject [mDeviceName=" + deviceName
				+ ", mDeviceResolution=" + deviceResolution
				+ ", mLastLoginTime=" + lastLoginTime + ", mDeviceType="
				+ deviceType + ", mBindTime=" + bindTime + ", mDeviceId="
				+ deviceId + ", mLanguage=" + language + ", mLoginCount="
				+ loginCount + ", mOsVersion=" + osVersion + ", mDeviceIp="
				+ deviceIp + ", mClientVersion=" + clientVersion
				+ ", mDeviceOnline=" + online + ", mIconResouceId="
				+ iconResId + ", mDevicePort=" + devicePort +"mIsInLAN: "+ inLan+ " ]";
	}

}
