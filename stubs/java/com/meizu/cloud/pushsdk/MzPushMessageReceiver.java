// Stand-in for the Meizu push SDK's MzPushMessageReceiver (no Meizu push service here); the deliver methods broadcast
// to the app's receiver what the SDK would, and onReceive hands it to the matching callbacks.
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.meizu.flyme.push.intent.MESSAGE";
    public static final String ACTION_REGISTER = "com.meizu.flyme.push.intent.REGISTER.FEEDBACK";
    public static final String ACTION_UNREGISTER = "com.meizu.flyme.push.intent.UNREGISTER.FEEDBACK";

    public abstract void onMessage(Context context, String message);
    public abstract void onPushStatus(Context context, PushSwitchStatus status);
    public abstract void onRegister(Context context, String pushId);
    public abstract void onRegisterStatus(Context context, RegisterStatus status);
    public abstract void onUnRegister(Context context, boolean success);
    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus status);
    public abstract void onSubTagsStatus(Context context, SubTagsStatus status);
    public abstract void onSubAliasStatus(Context context, SubAliasStatus status);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(context, intent.getStringExtra("message"));
        } else if (ACTION_REGISTER.equals(intent.getAction())) {
            onRegister(context, intent.getStringExtra("push_id"));
            // The statuses handed on here are new and empty, unlike the SDK's, whose
            // RegisterStatus carries the push id and whose UnRegisterStatus tells whether
            // unregistering succeeded.
            onRegisterStatus(context, new RegisterStatus());
        } else if (ACTION_UNREGISTER.equals(intent.getAction())) {
            onUnRegister(context, intent.getBooleanExtra("success", false));
            onUnRegisterStatus(context, new UnRegisterStatus());
        }
    }

    public static void deliverMessage(Context context, String message) {
        send(context, new Intent(ACTION_MESSAGE).putExtra("message", message));
    }

    public static void deliverRegister(Context context, String pushId) {
        send(context, new Intent(ACTION_REGISTER).putExtra("push_id", pushId));
    }

    public static void deliverUnRegister(Context context, boolean success) {
        send(context, new Intent(ACTION_UNREGISTER).putExtra("success", success));
    }

    private static void send(Context context, Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
