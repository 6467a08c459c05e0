/*
 * Treats the dialog's negative button like a cancel: it sends the do-not-resubmit message, clears
 * both pending messages so a new request can be shown, then dismisses the dialog.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class FormResubmitNegativeListener implements DialogInterface.OnClickListener {

    final WebViewClientImpl owner;

    FormResubmitNegativeListener(WebViewClientImpl webviewclientimpl) {
        owner = webviewclientimpl;
    }

    public final void onClick(DialogInterface dialog, int which) {
        if (owner.dontResubmitMessage != null) {
            owner.dontResubmitMessage.sendToTarget();
            owner.resubmitMessage = null;
            owner.dontResubmitMessage = null;
        }
        dialog.dismiss();
    }
}
