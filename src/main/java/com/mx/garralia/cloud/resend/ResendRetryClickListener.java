/*
 * Click handler for the resend dialog's OK button: it retries the item through the sender's
 * sendItem() and then dismisses the dialog.
 */
package com.mx.garralia.cloud.resend;

import android.app.Dialog;
import android.view.View;

import com.mx.garralia.cloud.resend.model.ResendItem;

final class ResendRetryClickListener
  implements View.OnClickListener
{
  final DSNDDataSender sender;
  final ResendItem item;
  final Dialog dialog;

  ResendRetryClickListener(DSNDDataSender sender, ResendItem item, Dialog dialog) {
    this.sender = sender;
    this.item = item;
    this.dialog = dialog;
  }
  
  @Override
  public final void onClick(View view)
  {
    // The send runs first on the click thread; the dialog is dismissed only after sendItem()
    // returns.
    this.sender.sendItem(this.item);
    this.dialog.dismiss();
  }
}
