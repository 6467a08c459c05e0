/*
 * Background task that deletes one tab's file on the "tbsc" sync. It uses the path built by
 * TabSyncManager.buildServerPath() and the manager's shared callback, and the return code is only
 * logged.
 */
package com.mx.garralia.cloud.tabsync;

import com.mx.garralia.cloud.CloudSyncManager;
import com.mx.core.Tab;
import com.mx.util.DebugLog;

final class TabSyncDeleteTask extends TabSyncAsyncTask
{
  final TabSyncManager manager;
  final Tab tab;

  TabSyncDeleteTask(TabSyncManager manager, Tab tab) {
    super();
    this.manager = manager;
    this.tab = tab;
  }
  
  @Override
  protected final void runTask()
  {
    String serverPath = this.manager.buildServerPath(this.tab);
    int ret = CloudSyncManager.getInstance().deleteFile("tbsc", serverPath, this.manager.callback,  this, true);
    String deleteMessage = "del server file :" + serverPath + " ret = " + ret + ",thread=" + Thread.currentThread().getName();
    DebugLog.printLogDetail();
  }
}
