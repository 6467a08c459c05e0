package com.mx.melberio;

/**
 * Follows a login. onLoginFinished gets 1 or the server's error code (-1: no usable reply);
 * onUserInfoFinished gets the profile query result (1 ok) and then the avatar result (22 saved, 23
 * not); onStatusChanged gets the steps 30 (start), 31 (login done), 32 (querying the profile),
 * 33 (profile done), 34 (users saved, fetching the avatar) and 35 (all done).
 */
public interface OnAccountStatusListener extends AccountErrorListener {

	void onLoginFinished(int reason);

	void onUserInfoFinished(int reason);

	void onStatusChanged(int status);
}
