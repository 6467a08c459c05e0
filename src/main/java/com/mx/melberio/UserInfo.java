package com.mx.melberio;

/**
 * A signed-in (or the anonymous) user: the login reply, the profile and the per-user database name.
 * Every field is "" until set, never null.
 */
public class UserInfo {
	public String userId = "";
	public String account = "";
	public String password = "";
	public String dbName = "";
	public String nickname = "";
	public String maxauth = "";
	public String avatarUrl = "";
	public String updateTime = "";
	public String point = "";
	public String grade = "";
	public String onlineTime = "";
	public String deviceId = "";
	public String hashKey = "";
	public String domain = "";
	public String snsId = "";
	public String snsType = "";
	public String snsKey = "";

	public UserInfo() {
	}

	public UserInfo(String userId, String account, String password, String dbName, String nickname,
			String maxauth, String avatarUrl, String updateTime, String point, String grade,
			String onlineTime, String deviceId, String hashKey, String domain, String snsId,
			String snsType, String snsKey) {
		this.userId = userId;
		this.account = account;
		this.password = password;
		this.dbName = dbName;
		this.nickname = nickname;
		this.maxauth = maxauth;
		this.avatarUrl = avatarUrl;
		this.updateTime = updateTime;
		this.point = point;
		this.grade = grade;
		this.onlineTime = onlineTime;
		this.deviceId = deviceId;
		this.hashKey = hashKey;
		this.domain = domain;
		this.snsId = snsId;
		this.snsType = snsType;
		this.snsKey = snsKey;
	}

	/** Where the downloaded avatar of this user is kept. */
	public String getAvatarPath() {
		return AccountManager.getAvatarDir() + userId;
	}
}
