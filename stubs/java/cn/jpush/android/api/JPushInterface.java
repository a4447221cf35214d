// Stand-in for the JPush SDK's JPushInterface (no JPush service here): its constants, and deliver() to broadcast
// to the app's receivers what the SDK would.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";

    private static String registrationId = "";

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    /** The id a registration broadcast handed out, "" until then. */
    public static String getRegistrationID(Context context) {
        return registrationId;
    }

    /** Broadcasts action with extras to the app's receivers (category: the package), as the SDK does. */
    public static void deliver(Context context, String action, Bundle extras) {
        if (ACTION_REGISTRATION_ID.equals(action) && extras.getString(EXTRA_REGISTRATION_ID) != null) {
            registrationId = extras.getString(EXTRA_REGISTRATION_ID);
        }
        Intent intent = new Intent(action);
        intent.addCategory(context.getPackageName());
        intent.putExtras(extras);
        context.sendBroadcast(intent);
    }
}
