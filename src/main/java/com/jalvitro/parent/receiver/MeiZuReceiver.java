/*
 * Receives callbacks from the Meizu push SDK. The message, push-switch status, register and
 * register-status callbacks each write one fixed log line. The unregister, tag and alias callbacks
 * have empty bodies. No payload, registration id or status object is read or kept, so nothing from
 * these callbacks reaches the rest of the app beyond the log.
 */
package com.jalvitro.parent.receiver;

import android.content.Context;

import com.jalvitro.parent.util.LogUtil;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

/**
 * 魅族推送
 */

public class MeiZuReceiver extends MzPushMessageReceiver{
    @Override
    public void onMessage(Context context, String s) {
        LogUtil.log(getClass(), "魅族...onMessage");
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        // 检测通知栏和透传消息开关状态回调
        LogUtil.log(getClass(), "魅族...onPushStatus");
    }

    @Override
    public void onRegister(Context context, String s) {
        // The registration id in s is not logged or stored; only the fixed text is written.
        LogUtil.log(getClass(), "魅族...onRegister");
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        LogUtil.log(getClass(), "魅族...onRegisterStatus");
    }

    @Override
    public void onUnRegister(Context context, boolean b) {

    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {

    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {

    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {

    }
}
