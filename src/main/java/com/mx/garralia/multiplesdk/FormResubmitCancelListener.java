/*
 * Answers a cancelled resubmission dialog by sending the owner's do-not-resubmit message and
 * clearing both pending messages, which lets the owner accept a later resubmission request.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class FormResubmitCancelListener implements DialogInterface.OnCancelListener {

    final WebViewClientImpl owner;

    FormResubmitCancelListener(WebViewClientImpl webviewclientimpl) {
        owner = webviewclientimpl;
    }

    public final void onCancel(DialogInterface dialog) {
        if (owner.dontResubmitMessage != null) {
            owner.dontResubmitMessage.sendToTarget();
            owner.resubmitMessage = null;
            owner.dontResubmitMessage = null;
        }
    }
}
