package com.mx.melberio;

/** What the last login reply gave: its result code, the hash key, the user id and the region domain. */
final class LoginSession {
	String result;
	String key;
	String userId;
	String regionDomain;

	void clear() {
		result = null;
		key = null;
		userId = null;
		regionDomain = null;
	}
}
