package com.mx.melberio;

/**
 * Results of ProfileClient: onResult gets the codes (40 registered, 57 SMS code sent, 15 no network,
 * LoginValidator codes, 41-60 the server's errors), onProgress 43/44 around a request and 45/46
 * around the country query.
 */
public interface ProfileListener {

	void onResult(int code);

	void onProgress(int progress);

	void onRegistered(String account, String password);

	void onCountryName(String name);
}
