// Stand-in for the Huawei HMS Core push SDK's HmsMessageService (no Huawei push service here); the deliver methods
// start the app's service as the SDK would, and onStartCommand hands the message or token to its callback.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class HmsMessageService extends Service {
    public static final String ACTION = "com.huawei.push.action.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    public void onNewToken(String token, Bundle bundle) {
        onNewToken(token);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("message_body")) {
            onMessageReceived(new RemoteMessage(intent.getStringExtra("message_body")));
        } else if (intent != null && intent.hasExtra("device_token")) {
            onNewToken(intent.getStringExtra("device_token"), intent.getExtras());
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void deliverMessage(Context context, String data) {
        context.startService(new Intent(ACTION).setPackage(context.getPackageName()).putExtra("message_body", data));
    }

    public static void deliverToken(Context context, String token) {
        context.startService(new Intent(ACTION).setPackage(context.getPackageName()).putExtra("device_token", token));
    }
}
