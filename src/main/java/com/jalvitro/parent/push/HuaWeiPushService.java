/*
 * Receives Huawei push callbacks: each message's data string is handed to PushMessageTaskService
 * as the json extra, and any non-empty token from either onNewToken overload goes to
 * PushTokenRegistrar.
 */
package com.jalvitro.parent.push;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.jalvitro.parent.util.BadgeHelper;

//处理华为推送消息
public class HuaWeiPushService extends HmsMessageService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage != null) {
            try {
                Intent intent = new Intent(this,PushMessageTaskService.class);
                intent.putExtra("json",remoteMessage.getData());
                startService(intent);
            }catch (Exception e){
                // If starting the service throws, the app badge is reset instead.
                BadgeHelper.resetBadge(this);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        if(!TextUtils.isEmpty(token)){
            //注册token
            new PushTokenRegistrar().registerToken(this,token);
        }
    }

    @Override
    public void onNewToken(String token, Bundle bundle) {
        // The Bundle is not read; this overload behaves like the one above.
        if(!TextUtils.isEmpty(token)){
            //注册token
            new PushTokenRegistrar().registerToken(this,token);
        }
    }
}
