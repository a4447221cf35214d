package com.jalvitro.parent.request;

import android.content.Context;

import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.task.HttpHelper;
import com.jalvitro.parent.task.RequestTask;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.SignUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 把本机某个推送通道的id报给服务器，服务器按它给本机推送。
 * keyType 与登录时相同：1 极光，2 个推，3 小米，4 华为，5 vivo
 */
public class ClientSocketPusher {

    public static void submit(final Context context, String pushKey, int keyType) {
        final Map<String, String> params = new TreeMap<String, String>();
        params.put("userId", ConfigPrefs.getInt(context, PrefKeys.USER_ID, 0) + "");
        params.put("loginName", ConfigPrefs.getString(context, PrefKeys.LOGIN_NAME, ""));
        params.put("pushKey", pushKey);
        params.put("keyType", keyType + "");
        params.put("applyTime", (int) (System.currentTimeMillis() / 1000) + "");
        final String signature = SignUtil.signParams(params, "user/updatePushKey");
        new RequestTask(context, new RequestTask.RequestCallback() {
            @Override
            public String getUrl() {
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
                pairs.add(new BasicNameValuePair("signature", signature));
                return new HttpHelper(context).postForm("http://www.service.example/bjweb/user/updatePushKey", pairs);
            }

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
        }).start();
    }
}
