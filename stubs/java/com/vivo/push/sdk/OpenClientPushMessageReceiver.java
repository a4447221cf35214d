// Stand-in for the vivo push SDK's OpenClientPushMessageReceiver (no vivo service here); deliverRegId() broadcasts
// a registration id to the app's receiver as the SDK would.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.vivo.pushclient.action.RECEIVE";
    private static final String EXTRA_REG_ID = "reg_id";

    public abstract void onReceiveRegId(Context context, String regId);

    @Override
    public void onReceive(Context context, Intent intent) {
        String regId = intent.getStringExtra(EXTRA_REG_ID);
        if (regId != null) {
            onReceiveRegId(context, regId);
        }
    }

    public static void deliverRegId(Context context, String regId) {
        context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName()).putExtra(EXTRA_REG_ID, regId));
    }
}
