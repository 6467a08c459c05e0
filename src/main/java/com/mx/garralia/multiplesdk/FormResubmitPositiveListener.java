/*
 * Handles the positive button of the resubmission dialog by sending the owner's resubmit message.
 * It then clears both pending messages, so each request is answered at most once, and dismisses
 * the dialog.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class FormResubmitPositiveListener implements DialogInterface.OnClickListener {

    final WebViewClientImpl owner;

    FormResubmitPositiveListener(WebViewClientImpl webviewclientimpl) {
        owner = webviewclientimpl;
    }

    public final void onClick(DialogInterface dialog, int which) {
        if (owner.resubmitMessage != null) {
            owner.resubmitMessage.sendToTarget();
            owner.resubmitMessage = null;
            owner.dontResubmitMessage = null;
        }
        dialog.dismiss();
    }
}
