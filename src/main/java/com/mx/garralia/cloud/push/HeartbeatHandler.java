/*
 * Runs on the heart thread and checks that the push link is still alive. On each heartbeat message
 * it does one of three things: it resets the link when the last send is too old, it postpones
 * itself when it came too early, or it sends a heartbeat, arms a timeout reset and queues the next
 * beat. A reset marks the client disconnected and asks for an immediate reconnect. The handler
 * reads and writes the client's lastHeartbeatTime, bound and connected fields directly. It relies
 * on the client removing the armed reset whenever a server message arrives.
 */
package com.mx.garralia.cloud.push;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.mx.garralia.util.BackgroundHelper;
import com.mx.util.DebugLog;

import java.nio.channels.NotYetConnectedException;

final class HeartbeatHandler extends Handler {
    final PushWebSocketClient client;

    HeartbeatHandler(PushWebSocketClient pushWebSocketClient, Looper looper) {
        super(looper);
        client = pushWebSocketClient;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case PushWebSocketClient.MSG_HEARTBEAT: // 发送心跳
            String json = client.buildHeartbeat();
            String tmp = "heartbeat send thread priority="
                    + Process.getThreadPriority(Process.myTid());
            DebugLog.d();
            // Sets the heart thread's own priority on every beat. On Android, lower values mean
            // higher priority.
            Process.setThreadPriority(-17);

            if (!TextUtils.isEmpty(json)) {
                try {
                    int delay = client.getHeartbeatInterval();
                    long current = System.currentTimeMillis();
                    // When 180000 ms or more have passed since the last send, heartbeats stop and
                    // a reset is queued to run next on this thread. A lastHeartbeatTime of 0 or
                    // below, as left by stopHeartbeat, skips both this check and the early check.
                    if (client.lastHeartbeatTime > 0
                            && (current - client.lastHeartbeatTime) >= PushWebSocketClient.HEARTBEAT_TIMEOUT) {
                        tmp = "heart beat to reconnect time out,start to reconnect: "
                                + BackgroundHelper.getCurrentTime();
                        DebugLog.trace();
                        client.stopHeartbeat();
                        sendEmptyMessage(PushWebSocketClient.MSG_RESET);
                    } else if (client.lastHeartbeatTime > 0
                            && (current - client.lastHeartbeatTime) < (client.heartbeatInterval - 10)
                            * 1000) {
                        // With interval 120 the early limit is (120 - 10) * 1000 = 110000 ms. A
                        // beat arriving 50 s after the last one is pushed back by (last + 120000 -
                        // now) / 1000 = 70 s.
                        tmp = "heart beat is too fast,delay request,now= "
                                + BackgroundHelper.getCurrentTime() + ",interval(s)=" + delay;
                        DebugLog.d();
                        delay = (int) ((client.lastHeartbeatTime + delay * 1000 - current) / 1000);
                        client.scheduleHeartbeat(delay);
                    } else {
                        tmp = "heart beat is wroking time: " + BackgroundHelper.getCurrentTime()
                                + ",interval(s)=" + delay;
                        DebugLog.trace();
                        // The send time is recorded before the send, so a send that throws still
                        // counts for the later timeout and early checks.
                        client.lastHeartbeatTime = current;
                        client.send(json);
                        // 发送之后发一条3分钟后的延迟消息
                        // 3分钟后，还未收到心跳，重新连接
                        sendEmptyMessageDelayed(PushWebSocketClient.MSG_RESET, PushWebSocketClient.HEARTBEAT_TIMEOUT);
                        // The reset queued just above is removed by the client's
                        // cancelPendingTasks when any server message arrives, so it fires only
                        // after 180 s of silence. The next beat follows after delay seconds.
                        client.scheduleHeartbeat(delay);
                    }
                }
                catch (NotYetConnectedException e) {
                    // A failed send marks the client unbound and disconnected. This path queues no
                    // further beat and no reset.
                    client.bound = false;
                    client.connected = false;
                    tmp = "Exception:  send herart  e: " + e.getMessage();
                    DebugLog.error();
                } catch (Exception e2) {
                    client.bound = false;
                    client.connected = false;
                    tmp = "Exception:  send herart  e: " + e2.getMessage();
                    DebugLog.error();
                }
            }
            break;
        case PushWebSocketClient.MSG_RESET: // 心跳超时，重新连接
            // Queues a reconnect on the worker handler with no delay, replacing any reconnect
            // already pending there.
            client.connected = false;
            client.scheduleReconnect(0);
            break;
        }
    }
}
