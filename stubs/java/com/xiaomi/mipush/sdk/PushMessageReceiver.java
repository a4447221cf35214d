// Stand-in for the Xiaomi MiPush SDK's PushMessageReceiver (no MiPush service here); deliver() broadcasts to the
// app's receiver what the SDK would, and onReceive hands it to the matching callback.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    /** What deliver() hands on: a MiPushMessage (PASS_THROUGH, ARRIVED, CLICKED) or a MiPushCommandMessage (COMMAND). */
    public static final String PASS_THROUGH = "pass_through", ARRIVED = "arrived", CLICKED = "clicked", COMMAND = "command";

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    /**
     * These callbacks run here in onReceive, on the main thread, whereas the SDK calls them on a
     * background thread.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable message = intent.getSerializableExtra("message");
        switch (String.valueOf(intent.getStringExtra("kind"))) {
            case PASS_THROUGH: onReceivePassThroughMessage(context, (MiPushMessage) message); break;
            case ARRIVED: onNotificationMessageArrived(context, (MiPushMessage) message); break;
            case CLICKED: onNotificationMessageClicked(context, (MiPushMessage) message); break;
            case COMMAND:
                MiPushCommandMessage command = (MiPushCommandMessage) message;
                onCommandResult(context, command);
                if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
                    onReceiveRegisterResult(context, command);
                }
                break;
            default: break;
        }
    }

    public static void deliver(Context context, String kind, Serializable message) {
        if (message instanceof MiPushCommandMessage) {
            MiPushCommandMessage command = (MiPushCommandMessage) message;
            if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand()) && command.getResultCode() == ErrorCode.SUCCESS) {
                MiPushClient.regId = command.getCommandArguments().get(0);
            }
        }
        context.sendBroadcast(new Intent(ARRIVED.equals(kind) ? ACTION_MESSAGE_ARRIVED : ACTION_RECEIVE_MESSAGE)
                .setPackage(context.getPackageName()).putExtra("kind", kind).putExtra("message", message));
    }
}
