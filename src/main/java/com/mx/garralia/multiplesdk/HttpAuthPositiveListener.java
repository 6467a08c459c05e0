package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;
import android.widget.EditText;

/**
 * Log in of the HTTP authentication dialog: the page gets the user name and password, and they are
 * kept for the host and realm so that the next request for them is answered without asking.
 */
final class HttpAuthPositiveListener implements DialogInterface.OnClickListener {

	final MxWebClientView webClientView;
	final EditText userName;
	final EditText password;
	final String host;
	final String realm;
	final HttpAuthHandler handler;

	HttpAuthPositiveListener(MxWebClientView webClientView, EditText userName, EditText password, String host,
			String realm, HttpAuthHandler handler) {
		this.webClientView = webClientView;
		this.userName = userName;
		this.password = password;
		this.host = host;
		this.realm = realm;
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String name = userName.getText().toString();
		String pass = password.getText().toString();
		// a dialog rebuilt after a rotation no longer knows the host and realm
		if (host != null && realm != null) {
			webClientView.getWebView().setHttpAuthUsernamePassword(host, realm, name, pass);
		}
		handler.proceed(name, pass);
		webClientView.mHttpAuthDialog = null;
	}
}
