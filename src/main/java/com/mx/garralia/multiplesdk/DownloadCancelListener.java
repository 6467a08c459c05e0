/*
 * Handles the cancel button of the download-name dialog: it forces the dialog superclass's
 * mShowing field to true through reflection, then dismisses the dialog.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

import com.mx.util.ReflectException;
import com.mx.util.Reflect;

final class DownloadCancelListener implements DialogInterface.OnClickListener {

    final MxWebClientView webClientView;

    DownloadCancelListener(MxWebClientView mxwebclientview) {
        webClientView = mxwebclientview;
    }

    public final void onClick(DialogInterface dialog, int i) {
        // Lets the dialog close even if it was kept open before
        try {
            // A reflection failure is only printed, so the dismiss call below still runs.
            Reflect.setFieldValue(dialog.getClass().getSuperclass(), dialog, "mShowing",
                    true);
        } catch (ReflectException e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }
}
