/*
 * Runs on BackgroundExecutor for each deduplicated socket message and routes its payload by
 * infoType to the owning WSService. Chat and class messages go to the storage handlers,
 * notifications go to showNotification, and a sync request re-submits the stored Xiaomi push id.
 * Any other infoType is ignored.
 */
package com.jalvitro.parent.socket;

import com.jalvitro.parent.config.MessageInfoType;
import com.jalvitro.parent.request.ClientSocketPusher;
import com.jalvitro.parent.util.PushIdHelper;

import org.json.JSONObject;

/**
 * WebSocket Message Dispatch task
 */
class MessageDispatchTask implements Runnable {

    final WSClient client;
    final JSONObject payload;

    MessageDispatchTask(final WSClient client, final JSONObject payload){
        this.client = client;
        this.payload = payload;
    }

    @Override
    public void run() {
        String infoType = payload.optString("infoType");
        if(MessageInfoType.PRIVATE_CHAT.equals(infoType)){
            client.wsService.handleNewMessage(payload);
        }else if(MessageInfoType.CLASS_MESSAGE.equals(infoType)){
            client.wsService.handleClassMessage(payload);
        }else if(MessageInfoType.NOTIFICATION.equals(infoType)){
            String pushTitle = payload.optString("pushTitle");
            String pushContent = payload.optString("pushContent");
            // pushContent is passed as both the ticker and the body text, and pushTitle as the
            // content title.
            client.wsService.showNotification(client.context, pushContent, pushTitle, pushContent);
        }else if(MessageInfoType.SYNC_PUSH_ID.equals(infoType)){
            ClientSocketPusher.submit(client.wsService.getApplicationContext(), PushIdHelper.getXiaomiId(client.wsService.getApplicationContext()), 3);
        }
    }
}
