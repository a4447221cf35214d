/*
 * Saves a received push token locally through PushIdHelper and then submits it through
 * ClientSocketPusher, in that order.
 */
package com.jalvitro.parent.push;

import android.content.Context;

import com.jalvitro.parent.request.ClientSocketPusher;
import com.jalvitro.parent.util.PushIdHelper;

/**
 * 华为推送的 token：存到本地并报给服务器
 */
public class PushTokenRegistrar {

    public void registerToken(Context context, String token) {
        PushIdHelper.saveHuaweiId(context, token);
        ClientSocketPusher.submit(context, token, 4);
    }
}
