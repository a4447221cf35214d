/*
 * Wraps one WebSocket connection for WSService and feeds its events back into that service's
 * shared fields. The open, close and error callbacks set wsService.connected. Close and error also
 * replace wsService.client with a new client on the same URI when reconnecting is allowed.
 * Incoming text is parsed as JSON: frames with a positive current_time are dropped and a
 * get_status command is answered directly. Anything else is deduplicated by pushTime and queued as
 * a MessageDispatchTask.
 */
package com.jalvitro.parent.socket;

import android.content.Context;

import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.db.NotificationDao;
import com.jalvitro.parent.db.PrivateChatDao;
import com.jalvitro.parent.executor.BackgroundExecutor;
import com.jalvitro.parent.task.NetworkChecker;
import com.jalvitro.parent.push.PushDeduplicator;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.LogUtil;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

/**
 * WebSocket Client
 */
class WSClient extends WebSocketClient {

    /**
     * Used for network checks, preferences and building DAOs; WSService passes its Application.
     */
    final Context context;
    final WSService wsService;

    WSClient(final WSService service,URI socketUri,final Context context) {
        super(socketUri);
        wsService = service;
        this.context = context;
    }
    /**
     * On close: mark the service disconnected, then build and start a fresh client unless the
     * connection was refused or unreachable, the network is down, the service has stopped, or
     * this client has already been replaced.
     */
    @Override public void onClose(int code, String reason, boolean remote) {
        LogUtil.log(this.getClass(), "parent - ws closed......" + code + "..."
                + reason + "..." + remote);
        if (wsService != null) {
            wsService.connected = false;
            // Returning here ends reconnection for good. A later onStartCommand will not retry
            // either, because wsService.client still holds this closed client and so is not null.
            if (reason != null && (reason.contains("ECONNREFUSED")
                    || reason.contains("Connection refused")
                    || reason.contains("EHOSTUNREACH"))) {
                return;
            }
            if (NetworkChecker.isNetworkAvailable(context) && wsService.running
                    && wsService.client == this) {
                // Reuses uri, the address this client was built with, and the Application as
                // context.
                wsService.client = wsService
                        .createClient(wsService.getApplication(), uri);
                wsService.client.connect();
            }
        }
    }
    @Override public void onError(Exception e) {
        LogUtil.log(this.getClass(), "parent - ws error......" + e.getMessage());
        if (wsService != null) {
            wsService.connected = false;
            // Checks the same refused and unreachable texts as onClose, but in the exception
            // message. A null message falls through to the reconnect check.
            if (e.getMessage() != null
                    && (e.getMessage().contains("ECONNREFUSED")
                    || e.getMessage().contains("EHOSTUNREACH") || e.getMessage()
                    .contains("Connection refused"))) {
                return;
            }
            // The client == this test matters when both onError and onClose fire for one
            // connection. Whichever runs first swaps in a new client, so the other finds itself
            // replaced and does nothing, giving one reconnect instead of two.
            if (NetworkChecker.isNetworkAvailable(context) && wsService.running
                    && wsService.client == this) {
                wsService.client = wsService
                        .createClient(wsService.getApplication(), uri);
                wsService.client.connect();
            }
        }
    }
    @Override public void onMessage(String message) {
        LogUtil.log(this.getClass(), "手机:" + new AndroidUtil().getDeviceModel() + "   "
                + "账号:" + ConfigPrefs.getString(context, PrefKeys.ACCOUNT, "") + "\n" + "收到ws消息:" + message);
        try {
            JSONObject json = new JSONObject(message); // 获取服务器推送的消息
            // optDouble returns NaN when current_time is missing, and NaN > 0 is false. So a frame
            // with current_time 1.5 stops here, while a frame without it continues.
            if (json.optDouble("current_time") > 0) {
                return;
            }
            String cmd = json.optString("cmd");
            if (cmd != null && cmd.equals("get_status")) { // 服务器请求更新状态
                JSONObject statusJSON = new JSONObject();
                statusJSON.put("cmd", "status_update");
                // The reply carries the ids from getLatestMessageId and getLatestNoteId, both
                // looked up with the user id as a string.
                statusJSON.put("privateMessageId", new PrivateChatDao(context)
                        .getLatestMessageId("" + wsService.userId));
                statusJSON.put("noteId", new NotificationDao(context)
                        .getLatestNoteId("" + wsService.userId));
                statusJSON.put("userId", wsService.userId);
                statusJSON.put("name", "android-user");
                // Sent through wsService.client, the service's current client, not necessarily
                // this instance.
                wsService.client.send(statusJSON.toString());
                return;
            }
            JSONObject msg = json.optJSONObject("msg");
            // If msg is absent, optJSONObject returns null and this call throws; the catch then
            // logs it as a parse failure.
            if (PushDeduplicator.getInstance().isDuplicate(msg.optLong("pushTime"))) {
                // 重复推送
                LogUtil.log(this.getClass(), "家长端 - 收到长连接消息...重复推送, 不予处理");
                return;
            }
            LogUtil.log(this.getClass(), "家长端 - 收到长连接消息...准备处理");
            // Handling moves off the socket thread. Deduplication has already run, so duplicates
            // never reach the executor.
            BackgroundExecutor.execute(new MessageDispatchTask(this, msg));
        } catch (Exception e) {
            LogUtil.log(this.getClass(),
                    "家长端 - 解析长连接消息异常: " + message);
        }
    }
    @Override public void onOpen(ServerHandshake handshake) {
        LogUtil.log(this.getClass(), "parent - ws opened......");
        if (wsService != null) {
            wsService.connected = true;
        }
    }
}
