// Stand-in for the Tencent XG push SDK's XGPushBaseReceiver (no XG service here); deliver() broadcasts to the app's
// receiver what the SDK would, and onReceive hands it to the matching callback.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    /** What deliver() hands on: a pass-through text, a shown or clicked notification, or a command result. */
    public static final String TEXT = "text", SHOWN = "shown", CLICKED = "clicked", REGISTER = "register",
            UNREGISTER = "unregister", SET_TAG = "set_tag", DELETE_TAG = "delete_tag";

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);
    public abstract void onUnregisterResult(Context context, int errorCode);
    public abstract void onSetTagResult(Context context, int errorCode, String tagName);
    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);
    public abstract void onTextMessage(Context context, XGPushTextMessage message);
    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);
    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);

    @Override
    public void onReceive(Context context, Intent intent) {
        String value = intent.getStringExtra("value");
        int errorCode = intent.getIntExtra("errorCode", 0);
        switch (String.valueOf(intent.getStringExtra("kind"))) {
            case TEXT: onTextMessage(context, new XGPushTextMessage(value)); break;
            case SHOWN: onNotifactionShowedResult(context, new XGPushShowedResult(value)); break;
            case CLICKED: onNotifactionClickedResult(context, new XGPushClickedResult()); break;
            case REGISTER: onRegisterResult(context, errorCode, new XGPushRegisterResult(value)); break;
            case UNREGISTER: onUnregisterResult(context, errorCode); break;
            case SET_TAG: onSetTagResult(context, errorCode, value); break;
            case DELETE_TAG: onDeleteTagResult(context, errorCode, value); break;
            default: break;
        }
    }

    /** value: the custom content (TEXT, SHOWN), the token (REGISTER) or the tag name. */
    public static void deliver(Context context, String kind, int errorCode, String value) {
        Intent intent = new Intent(TEXT.equals(kind) ? ACTION_PUSH_MESSAGE : ACTION_FEEDBACK)
                .setPackage(context.getPackageName())
                .putExtra("kind", kind).putExtra("errorCode", errorCode).putExtra("value", value);
        context.sendBroadcast(intent);
    }
}
