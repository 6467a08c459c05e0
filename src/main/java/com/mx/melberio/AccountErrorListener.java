package com.mx.melberio;

/** Told why a login could not start: a LoginValidator code, 15 (no network) or 61 (SNS data missing). */
public interface AccountErrorListener {

	void onError(int reason);
}
