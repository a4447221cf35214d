// Stand-in for the Huawei PushAgent SDK's PushReceiver (no Huawei push service here); the deliver methods broadcast
// to the app's receiver what the SDK would, and onReceive hands it to the matching callback.
package com.huawei.android.pushagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_MESSAGE = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_EVENT = "com.huawei.android.push.intent.CLICK";

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
    }

    public abstract void onToken(Context context, String token, Bundle extras);

    public abstract boolean onPushMsg(Context context, byte[] msg, Bundle bundle);

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        if (ACTION_TOKEN.equals(intent.getAction())) {
            onToken(context, extras.getString("device_token"), extras);
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            onPushMsg(context, extras.getByteArray("msg_data"), extras);
        } else if (ACTION_EVENT.equals(intent.getAction())) {
            onEvent(context, Event.valueOf(extras.getString("event")), extras);
        }
    }

    public static void deliverToken(Context context, String token) {
        send(context, new Intent(ACTION_TOKEN).putExtra("device_token", token));
    }

    public static void deliverMessage(Context context, byte[] message) {
        send(context, new Intent(ACTION_MESSAGE).putExtra("msg_data", message));
    }

    /** extras: what the SDK hands with the event, e.g. "pushMsg" */
    public static void deliverEvent(Context context, Event event, Bundle extras) {
        send(context, new Intent(ACTION_EVENT).putExtras(extras).putExtra("event", event.name()));
    }

    private static void send(Context context, Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
