/*
 * Fetches the current user's offline messages for this device on a background thread, then hands
 * the response text to MxDataTransfer.handleOfflineMessages on the main thread. The request is a
 * form-style POST with the user id, auth app prefix, account hash key and the transfer's device
 * id. Any exception leaves the result as an empty string. When statistics collection is enabled,
 * the result is also written into a "fetch_push_msg" event.
 */
package com.mx.garralia.cloud;

import android.os.AsyncTask;

import com.mx.melberio.AccountManager;
import com.mx.garralia.AppEnvironment;
import com.mx.garralia.statistics.tracking.EventFactory;
import com.mx.garralia.statistics.StatisticsManager;
import com.mx.garralia.statistics.tracking.model.ResultEventData;
import com.mx.garralia.statistics.tracking.model.StatEvent;
import com.mx.garralia.net.HttpJsonClient;
import com.mx.util.DebugLog;

import java.net.SocketTimeoutException;

final class OfflineMessageFetchTask extends AsyncTask {
    final MxDataTransfer transfer;

    OfflineMessageFetchTask(MxDataTransfer mxDataTransfer) {
        this.transfer = mxDataTransfer;
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        // Raw AsyncTask: execute parameters are ignored, and the String result arrives in
        // onPostExecute as an Object.
        return fetchOfflineMessages();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        String result = (String) obj;
        if (StatisticsManager.getInstance().isCollectEnabled()) {
            StatEvent event = EventFactory.create("fetch_push_msg", 5);
            if (event.data instanceof ResultEventData) {
                ((ResultEventData) event.data).result = result;
                StatisticsManager.getInstance();
            }
        }
        // Runs on the main thread and also receives the empty string after a failed request.
        MxDataTransfer.handleOfflineMessages(this.transfer, result);
        super.onPostExecute(result);
    }

    private String fetchOfflineMessages() {
        String result = "";
        AccountManager.getInstance();
        String userId = AccountManager.getCurrentUserId();
        String authApp = AppEnvironment.schemePrefix;
        AccountManager.getInstance();
        // Values are joined as key=value pairs separated by "&".
        String requestData = "action=get&user=" + userId + "&authapp=" + authApp + "&authkey=" + AccountManager.getHashKey() + "&device=" + this.transfer.deviceId;
        try {
            result = new HttpJsonClient().post("https://transfile-s.cloud.example/transfile/device", requestData);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String tag = MxDataTransfer.TAG;
        String logMessage = "result of offline message = " + result + "; requestData = " + requestData;
        DebugLog.verbose();
        return result;
    }
}
