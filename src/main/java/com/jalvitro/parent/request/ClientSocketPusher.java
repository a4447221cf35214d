package com.jalvitro.parent.request;

import android.content.Context;

import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.util.LogUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * 把本机某个推送通道的id报给服务器，服务器按它给本机推送。
 * keyType 与登录时相同：1 极光，2 个推，3 小米，4 华为，5 vivo
 */
public class ClientSocketPusher {

    public static void submit(final Context context, String pushKey, int keyType) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("pushKey", pushKey);
        params.put("keyType", keyType + "");
        params.put("applyTime", (int) (System.currentTimeMillis() / 1000) + "");
        new ApiClient(context).send("http://www.service.example/bjweb/", "user/updatePushKey", ApiClient.withUser(context, params), new ApiClient.Listener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String result) {
                LogUtil.log(ClientSocketPusher.class, "上报推送id：" + result);
            }

            @Override
            public void onNoNetwork() {
            }
        });
    }
}
