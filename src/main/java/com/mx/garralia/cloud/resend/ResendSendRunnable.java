/*
 * Runnable that sends an item through the sender held by a ResendFileSyncCallback, by calling its
 * sendItem().
 */
package com.mx.garralia.cloud.resend;

import com.mx.garralia.cloud.resend.model.ResendItem;

final class ResendSendRunnable
  implements Runnable
{
  final ResendFileSyncCallback owner;
  final ResendItem item;

  ResendSendRunnable(ResendFileSyncCallback owner, ResendItem item) {
    this.owner = owner;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    this.owner.sender.sendItem(this.item);
  }
}
