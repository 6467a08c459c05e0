/*
 * Runs reconnect attempts for the push client on the looper it is given, which the client takes
 * from its worker thread. Each reconnect message first unbinds and closes an open socket. It
 * reconnects only when the client is not connected, the network is up and the socket is closed. It
 * then queues the next attempt two minutes later, so attempts repeat until the client removes
 * MSG_RECONNECT on open or on a received message.
 */
package com.mx.garralia.cloud.push;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mx.garralia.util.BackgroundHelper;
import com.mx.util.DebugLog;

final class ReconnectHandler extends Handler {

    final PushWebSocketClient client;

    ReconnectHandler(PushWebSocketClient wsclient, Looper mainLooper) {
        super(mainLooper);
        client = wsclient;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case PushWebSocketClient.MSG_RECONNECT: // 重新连接
            try {
                // 先发送断开连接的协议给服务器
                client.sendClientBinding();
                // sendClientBinding has just cleared connected, so the check below turns mainly on
                // the network and on whether the socket still reports open.
                if (client.isOpen()) {
                    DebugLog.trace();
                    client.close();
                }
                String tmp = "================reConnect to the push server "
                        + "is going working :mIsConnectToServer:  " + client.connected + " isRunning: "
                        + client.isOpen();
                DebugLog.trace();
                if (!client.connected
                        && BackgroundHelper.isNetworkAvailable(client.context)
                        && !client.isOpen()) {
                    DebugLog.trace();
                    client.reconnect();
                } else {
                    tmp = "abort reconnect,mIsConnectToServer=" + client.connected + ",network="
                            + BackgroundHelper.isNetworkAvailable(client.context) + ",isRunning="
                            + client.isOpen();
                    DebugLog.trace();
                }
            } catch (Exception e) {
                DebugLog.error();
            }
            // Reached after a reconnect, an abort or an exception alike, so the two-minute cycle
            // continues in every case.
            client.scheduleReconnect(120000L);
            break;
        }
    }
}
