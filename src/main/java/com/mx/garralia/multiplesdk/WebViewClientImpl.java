/*
 * Receives page events from a WebView and forwards them to the owning client view: URL overrides,
 * load start and finish, history updates, HTTP authentication, SSL errors and form resubmission.
 * Load state such as the URL, progress and read mode is written straight into fields of the client
 * view. The two Message fields hold a pending resubmission question. They are shared with the
 * three resubmission dialog listeners, each of which sends one message and clears both.
 */
package com.mx.garralia.multiplesdk;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.garralia.statistics.MtkActivationTracker;
import com.mx.garralia.statistics.SessionTracker;
import com.mx.garralia.widget.MxAlertDialog;
import com.mx.jsobject.JsControl;
import com.mx.util.DebugLog;

class WebViewClientImpl extends WebViewClient {

    final MxWebClientView webClientView;

    /**
     * Both messages are set together when the dialog opens; a non-null dontResubmitMessage marks a
     * question as still pending.
     */
    Message resubmitMessage;

    Message dontResubmitMessage;

    WebViewClientImpl(MxWebClientView mxwebclientview) {
        super();
        webClientView = mxwebclientview;
    }

    public boolean shouldOverrideUrlLoading(WebView webview, String url) {
        boolean flag;
        flag = false;
        // Returning false for these prefixes lets the WebView load them itself without asking the
        // listener.
        if (url.startsWith("about:") || url.startsWith("http://portal.example")) {
            return flag;
        }
        // mHashLoad becomes true in onPageFinished. Before the first page finishes, the plain
        // onOverrideUrl callback decides; afterwards, the variant that also receives this view
        // decides.
        if (!webClientView.mHashLoad) {
            flag = webClientView.getClientViewListener().onOverrideUrl(url);
        } else {
            flag = webClientView.getClientViewListener().onOverrideUrlForView(webClientView,
                url);
        }
        return flag;
    }

    public void onPageStarted(WebView webview, String url, Bitmap bitmap) {
        webClientView.mUrl = url;
        webClientView.mLoadingProgress = 0;
        webClientView.mInReadMode = false;
        // Asks the client view for a favicon only when the WebView supplied none.
        if (bitmap == null) {
            webClientView.getFavicon();
        }
        webClientView.notifyLoadStart();
        MtkActivationTracker.getInstance(webClientView.getContext()).trackUrl(url);
        SessionTracker.getInstance().countUrl();
    }

    public void onPageFinished(WebView webview, String url) {
        // Progress and the mHashLoad flag are set before notifyLoadFinish, so the finished state
        // is already in place when it runs.
        webClientView.mLoadingProgress = 100;
        webClientView.mHashLoad = true;
        String msg =
                (new StringBuilder("=======page finish===: "))
                .append(webview.copyBackForwardList().getSize()).append(" WebView")
                .append(webClientView.mWv).append("url = ").append(url)
                .toString();
        DebugLog.debug();
        webClientView.notifyLoadFinish();
        // The client view is registered as the read-mode listener on every finished load.
        webClientView.mReadModeDetectObj.setReadModeDetectListener(webClientView);
        // Script injection is skipped for URLs that start with the prefix tested here.
        if (!url.startsWith("mx://")) {
            JsControl.getInstance().injectJsWithUrl(webview, url);
        }
    }

    public void doUpdateVisitedHistory(WebView webview, String url, boolean flag) {
        // revertSourceUrl runs before the listener is told, so the listener sees any change made
        // there.
        webClientView.revertSourceUrl(url);
        webClientView.getClientViewListener().onVisitedHistoryUpdated(webClientView);
    }

    public void onReceivedHttpAuthRequest(WebView webview, HttpAuthHandler httpauthhandler,
            String host, String realm) {
        String credentials[];
        String username = null;
        String password = null;
        // Stored credentials are used only when the handler allows it, the WebView is present and
        // exactly two values, a username and a password, are returned.
        if (httpauthhandler.useHttpAuthUsernamePassword() && webview != null
                && (credentials = webview.getHttpAuthUsernamePassword(host, realm)) != null
                && credentials.length == 2) {
            username = credentials[0];
            password = credentials[1];
        }
        // Otherwise the request goes to a dialog if the client view is active and is cancelled if
        // it is not, so an inactive view never prompts.
        if (username != null && password != null) {
            httpauthhandler.proceed(username, password);
        } else if (webClientView.isActive()) {
            webClientView.showHttpAuthentication(httpauthhandler, host, realm, null, null,
                null, 0);
        } else {
            httpauthhandler.cancel();
        }
    }

    public void onReceivedSslError(final WebView wv, final SslErrorHandler handler,
            SslError sslerror) {
        String msg = "onReceiverSSLError error" + sslerror;
        DebugLog.debug();
        // An inactive view cancels the request without asking.
        if (!webClientView.isActive()) {
            handler.cancel();
            return;
        }
        // With SSL warnings turned off in preferences, the load continues without any dialog.
        if (!PreferenceManager2.getInstance().isSslWarningEnabled()) {
            handler.proceed();
            return;
        }
        LayoutInflater layoutinflater = LayoutInflater.from(webClientView.getContext());
        View linearlayout = layoutinflater                .inflate(com.mx.garralia.R.layout.mx_public_warning_ssl_cerficate, null);
        LinearLayout linearlayout1 =
            (LinearLayout) linearlayout.findViewById(com.mx.garralia.R.id.ssl_info);
        // Each error flag adds its own row to the ssl_info container, so a certificate that is
        // both expired and issued for another host gives two rows. The four checks are
        // independent.
        if (sslerror.hasError(SslError.SSL_NOTYETVALID)) {
            LinearLayout linearlayout2 =
                (LinearLayout) layoutinflater.inflate(com.mx.garralia.R.layout.mx_public_warning_ssl_info,
                    null);
            TextView textview2 = (TextView) linearlayout2.findViewById(com.mx.garralia.R.id.txt);
            textview2.setText(com.mx.garralia.R.string.cert_not_yet_valid);
            linearlayout1.addView(linearlayout2);
        }
        if (sslerror.hasError(SslError.SSL_EXPIRED)) {
            LinearLayout linearlayout3 =
                (LinearLayout) layoutinflater.inflate(com.mx.garralia.R.layout.mx_public_warning_ssl_info,
                    null);
            TextView textview3 = (TextView) linearlayout3.findViewById(com.mx.garralia.R.id.txt);
            textview3.setText(com.mx.garralia.R.string.cert_has_expired);
            linearlayout1.addView(linearlayout3);
        }
        if (sslerror.hasError(SslError.SSL_UNTRUSTED)) {
            LinearLayout linearlayout4 =
                (LinearLayout) layoutinflater.inflate(com.mx.garralia.R.layout.mx_public_warning_ssl_info,
                    null);
            TextView textview4 = (TextView) linearlayout4.findViewById(com.mx.garralia.R.id.txt);
            textview4.setText(com.mx.garralia.R.string.cert_authority_invalid);
            linearlayout1.addView(linearlayout4);
        }
        if (sslerror.hasError(SslError.SSL_IDMISMATCH)) {
            LinearLayout linearlayout5 =
                (LinearLayout) layoutinflater.inflate(com.mx.garralia.R.layout.mx_public_warning_ssl_info,
                    null);
            TextView textview5 = (TextView) linearlayout5.findViewById(com.mx.garralia.R.id.txt);
            textview5.setText(com.mx.garralia.R.string.cert_id_mismatch);
            linearlayout1.addView(linearlayout5);
        }
        (new MxAlertDialog.Builder(webClientView.getContext())).setTitle(com.mx.garralia.R.string.security_certificate_invalid_title)
        .setView(linearlayout)
        .setPositiveButton(com.mx.garralia.R.string.security_warning_continue, new SslContinueListener(this, handler))
        .setNeutralButton(com.mx.garralia.R.string.view_certificate, new SslCertificateListener(this, wv, handler, sslerror))
        .setNegativeButton(com.mx.garralia.R.string.cancel, new SslCancelListener(this, handler))
        .setOnCancelListener(new SslDialogCancelListener(this, handler)).create().show();
    }

    public void onFormResubmission(WebView webview, Message dontResend, Message resend) {
        // An inactive view refuses resubmission at once by sending dontResend.
        if (!webClientView.isActive()) {
            dontResend.sendToTarget();
            return;
        }
        // While a question is pending, a second request is refused immediately instead of opening
        // another dialog, and a warning is logged.
        if (dontResubmitMessage != null) {
            DebugLog.warn();
            dontResend.sendToTarget();
            return;
        } else {
            // Both messages are stored before the dialog is shown, because its listeners read them
            // from these fields.
            dontResubmitMessage = dontResend;
            resubmitMessage = resend;
            (new MxAlertDialog.Builder(webClientView.getContext())).setTitle(com.mx.garralia.R.string.browser_web_title)
            .setMessage(com.mx.garralia.R.string.browser_web_resubmit).setPositiveButton(com.mx.garralia.R.string.ok, new FormResubmitPositiveListener(this))
            .setNegativeButton(com.mx.garralia.R.string.cancel, new FormResubmitNegativeListener(this))
            .setOnCancelListener(new FormResubmitCancelListener(this)).create().show();
            return;
        }
    }

    public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
        // Only calls the error logger; nothing is retried or reported to the client view here.
        String msg = (new StringBuilder("onReceivedError(); \nview = ")).append(webview.toString())
                         .append("\nerrorCode = ").append(errorCode).append("\ndescription = ").append(description)
                         .append("\nfailingUrl = ").append(failingUrl).toString();
        DebugLog.error();
    }
}
