/*
 * Runnable that resends an item through the sender held by a ResendFileSyncCallback, by calling
 * its sendItem().
 */
package com.mx.garralia.cloud.resend;

import com.mx.garralia.cloud.resend.model.ResendItem;

final class ResendRetryRunnable
  implements Runnable
{
  final ResendFileSyncCallback owner;
  final ResendItem item;

  ResendRetryRunnable(ResendFileSyncCallback owner, ResendItem item) {
    this.owner = owner;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    this.owner.sender.sendItem(this.item);
  }
}
