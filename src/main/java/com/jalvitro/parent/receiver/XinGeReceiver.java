/*
 * Handles Tencent XG push callbacks for the parent app. Pass-through messages and shown
 * notifications go through the same steps. The custom-content JSON is parsed, its pushTime is
 * checked against the PushDeduplicator singleton, and a message that is not a duplicate is sent as
 * a string extra named "json" to PushMessageTaskService through startService. Clicking a
 * notification opens LoginRedirect. Registration logs the token, and the unregister and tag
 * callbacks have empty bodies.
 */
package com.jalvitro.parent.receiver;

import android.content.Context;
import android.content.Intent;

import com.jalvitro.parent.push.PushDeduplicator;
import com.jalvitro.parent.push.PushMessageTaskService;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.LoginRedirect;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class XinGeReceiver extends XGPushBaseReceiver {
    /**
     * 信鸽透传消息
     *
     * @param context
     * @param message
     *            消息
     */
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        try {
            // A missing custom content is logged with the same text as a JSON parse error, and the
            // message is dropped before any parsing.
            if (message.getCustomContent() == null) {
                LogUtil.log(getClass(), "解析信鸽消息异常");
                return;
            }
            // Malformed content throws JSONException here, and the catch below turns it into a log
            // line.
            JSONObject json = new JSONObject(message.getCustomContent());

            PushDeduplicator socket_a = PushDeduplicator.getInstance();

            // 按推送时间判断是否重复推送
            Long pushTime1 = Long.valueOf(json.optLong("pushTime"));
            // optLong returns 0 when pushTime is absent or not numeric. For example, two messages
            // that both lack pushTime are both checked under the key 0.
            if (socket_a.isDuplicate(pushTime1)) {
                LogUtil.log(getClass(), "家长端-收到信鸽透传消息...重复推送,不予处理");
            } else {
                LogUtil.log(getClass(), "家长端-收到信鸽透传消息...准备处理");

                // The parsed object is sent as a string again, so the service has to parse it a
                // second time. Serialising it also normalises whitespace and may reorder the keys.
                Intent intent = new Intent(context, PushMessageTaskService.class);
                intent.putExtra("json", json.toString());
                // 打开对应的服务
                context.startService(intent);
            }
        } catch (JSONException e) {
            // Only JSONException is caught. Any other runtime exception, such as one from
            // startService, leaves this callback.
            LogUtil.log(getClass(), "解析信鸽消息异常");
        }
    }

    /**
     * 信鸽推送消息
     *
     * @param context
     * @param message
     *            消息
     */
    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult message) {
        try {
            if (message.getCustomContent() == null) {
                LogUtil.log(getClass(), "解析信鸽消息异常");
                return;
            }
            JSONObject json = new JSONObject(message.getCustomContent());

            PushDeduplicator socket_a = PushDeduplicator.getInstance();

            // 按推送时间判断是否重复推送
            Long pushTime1 = Long.valueOf(json.optLong("pushTime"));
            // These are the same steps as onTextMessage. Only the log text differs, which lets the
            // logs show whether a message arrived as pass-through or as a shown notification.
            if (socket_a.isDuplicate(pushTime1)) {
                LogUtil.log(getClass(), "家长端-收到信鸽推送消息...重复推送,不予处理");
            } else {
                LogUtil.log(getClass(), "家长端-收到信鸽推送消息...准备处理");

                Intent intent = new Intent(context, PushMessageTaskService.class);
                intent.putExtra("json", json.toString());
                // 打开对应的服务
                context.startService(intent);
            }
        } catch (JSONException e) {
            // This is the same text as the null check above, so the log cannot tell missing
            // content from malformed content.
            LogUtil.log(getClass(), "解析信鸽消息异常");
        }
    }

    /**
     * 通知被点击
     *
     * @param context
     * @param message
     *            点击
     */
    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        //通知被点击
        LoginRedirect.open(context);
    }

    /**
     * 反注册结果
     *
     * @param context
     * @param errorCode
     */
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
    }

    /**
     * 设置标签结果
     *
     * @param context
     * @param errorCode
     * @param tagName
     */
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
    }

    /**
     * 删除标签结果
     *
     * @param context
     * @param errorCode
     * @param tagName
     */
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
    }

    /**
     * 获取注册Token结果
     *
     * @param context
     * @param errorCode
     * @param message
     */
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        // errorCode is not read, so this text is written whatever its value. The token is only
        // logged, not stored or sent anywhere.
        LogUtil.log(getClass(), "信鸽注册成功: token = " + message.getToken());
    }

}
