/*
 * Runs one cloud state transition as a HandlerTask, chosen by the integer state given at
 * construction. State 8388644 refreshes the manager state. For a non-anonymous account it then
 * prepares the cloud, initialises and starts file transfer, disk transfer, the cloud and tab sync,
 * refreshes files, syncs contacts and broadcasts "cloudmanager.inited". State 8388645 closes tab
 * sync, stops disk transfer, stops and clears cloud sync, then broadcasts the destroyed action.
 * State 8388649 refreshes the state and restarts the transfer and the cloud without any init
 * calls. Every run ends by reading the file-sync and device states from the CloudManager
 * singleton.
 */
package com.mx.garralia.cloud;

import android.content.Context;
import android.content.Intent;

import com.mx.melberio.AccountManager;
import com.mx.garralia.cloud.disk.CloudDiskTransfer;
import com.mx.garralia.cloud.tabsync.TabSyncManager;
import com.mx.core.AppBroadcaster;
import com.mx.core.HandlerTask;
import com.mx.util.DebugLog;

final class CloudStateTask extends HandlerTask {
    final CloudManager manager;
    /**
     * Also passed to the superclass; any code other than the three handled values only reaches the
     * closing state read.
     */
    int state = 0;

    public CloudStateTask(CloudManager cloudManager, int state) {
        super(state);
        this.manager = cloudManager;
        this.state = state;
    }

    @Override
    protected final void execute() {
        if (this.state == 8388644) {
            AccountManager.getInstance();
            // Anonymous users get only the state refresh; no transfer, disk, tab-sync or contact
            // work starts.
            if (AccountManager.isCurrentAnonymous()) {
                this.manager.updateState();
                DebugLog.info();
            } else {
                // One try covers the whole sequence, so an exception at any step skips every later
                // step and the "inited" broadcast.
                try {
                    this.manager.updateState();
                    DebugLog.info();
                    CloudManager.prepareCloud(this.manager);
                    DebugLog.info();
                    StringBuilder transferStatus = new StringBuilder("fileTransfer init status=");
                    transferStatus.append(MxDataTransfer.getInstance().init(this.manager.context));
                    DebugLog.info();
                    StringBuilder diskStatus = new StringBuilder("disk init status=");
                    diskStatus.append(CloudDiskTransfer.getInstance().initTransfer(this.manager.context));
                    DebugLog.info();
                    // Transfer is started only after both init calls and before startCloud.
                    MxDataTransfer.getInstance().start();
                    DebugLog.info();
                    CloudManager.startCloud(this.manager);
                    DebugLog.info();
                    StringBuilder tabSyncStatus = new StringBuilder("tabSyncer init status=");
                    tabSyncStatus.append(TabSyncManager.getInstance().init(this.manager.context));
                    DebugLog.info();
                    CloudFileTransfer.refresh(this.manager.context, false);
                    Context context = this.manager.context;
                    AccountManager.getInstance();
                    MxCloudSendActivity.syncContacts(context, AccountManager.getCurrentUserId());
                    AppBroadcaster.getInstance().sendBroadcast(new Intent("com.mx.garralia.cloudmanager.inited"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (this.state == 8388645) {
            DebugLog.info();
            TabSyncManager.getInstance().close();
            CloudDiskTransfer.getInstance().stop();
            CloudSyncManager.getInstance().stop();
            CloudSyncManager.getInstance().clear();
            AppBroadcaster.getInstance().sendBroadcast(new Intent("com.mx.garralia.cloudmanager.destoryed"));
        } else if (this.state == 8388649) {
            DebugLog.verbose();
            this.manager.updateState();
            MxDataTransfer.getInstance().start();
            CloudManager.startCloud(this.manager);
        }

        StringBuilder stateLog = new StringBuilder("FileSync State=");
        stateLog.append(CloudManager.getInstance().getFileSyncState());
        stateLog.append(" , Device State=");
        stateLog.append(CloudManager.getInstance().getDeviceState());
        StringBuilder startLog = new StringBuilder("start state=");
        startLog.append(stateLog.toString());
        DebugLog.info();
    }
}
