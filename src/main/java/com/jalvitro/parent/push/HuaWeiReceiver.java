/*
 * Handles callbacks from the Huawei push client. It stores the registration token, unwraps each
 * incoming payload, drops repeats by their pushTime and passes the rest to PushMessageTaskService.
 * When a notification or its button is tapped, it opens MainActivity if a stored user id is above
 * 0, otherwise WelcomeActivity. showNotification posts a local high-importance notification that
 * routes taps the same way.
 */
package com.jalvitro.parent.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.huawei.hms.support.api.push.PushReceiver;
import com.jalvitro.parent.R;
import com.jalvitro.parent.config.Constants;
import com.jalvitro.parent.activity.MainActivity;
import com.jalvitro.parent.activity.WelcomeActivity;
import com.jalvitro.parent.util.AppUtil;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.PushIdHelper;

import org.json.JSONObject;

public class HuaWeiReceiver extends PushReceiver {
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        PushIdHelper.saveHuaweiId(context, token);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // The outer JSON carries the real message as a string in its EXTRA_EXTRA field, so it
            // is parsed twice. A missing field yields an empty string, which fails to parse and
            // lands in the outer catch.
            JSONObject json = new JSONObject(new JSONObject(new String(msg, "UTF-8")).optString("EXTRA_EXTRA"));
            // pushTime is the deduplication key. A payload without it reads as 0 through optLong.
            if (PushDeduplicator.getInstance().isDuplicate(json.optLong("pushTime"))) {
                LogUtil.log(getClass(), "家长端-收到华为推送消息...重复推送,不予处理");
                return false;
            }
            LogUtil.log(getClass(), "家长端-收到华为推送消息...准备处理");
            int messageState = json.optInt("messageState");
            // The switch holds only a default branch, so every messageState value, including a
            // missing one read as 0, takes the same path.
            switch (messageState) {
                default:
                    try {
                        Intent pushIntent = new Intent(context, PushMessageTaskService.class);
                        // The service receives the whole inner message as the string extra named
                        // json.
                        pushIntent.putExtra("json", json.toString());
                        context.startService(pushIntent);
                    } catch (Exception e) {
                        // Failures to start the service, such as the platform refusing a
                        // background start, go to AppUtil instead of the outer catch.
                        AppUtil.handleServiceStartFailure(context);
                    }
                    break;
            }
        } catch (Exception e) {
            LogUtil.log(getClass(), "解析华为消息异常" + e.getMessage());
        }
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            Intent outIntent;
            if (ConfigPrefs.getInt(context, Constants.KEY_USER_ID, 0) > 0) {
                outIntent = new Intent(context, MainActivity.class);
            } else {
                outIntent = new Intent(context, WelcomeActivity.class);
            }
            // The receiver's context is not an activity, so the new-task flag is required to start
            // one from here.
            outIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(outIntent);
        }
        // The parent handler still runs for every event type, including those handled above.
        super.onEvent(context, event, extras);
    }

    private void showNotification(Context context,String title,String content,String ticker){
        try {
            NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(Build.VERSION.SDK_INT>=26){
                // On API 26 and above a notification needs an existing channel. Creating a channel
                // that already exists leaves it unchanged.
                NotificationChannel channel = new NotificationChannel("PUSH_NOTIFY_ID", "PUSH_NOTIFY_NAME", NotificationManager.IMPORTANCE_HIGH);
                if(notifyMgr!=null){
                    notifyMgr.createNotificationChannel(channel);
                }
            }
            Intent intent;
            if(ConfigPrefs.getInt(context, Constants.KEY_USER_ID, 0) >0){
                intent = new Intent(context, MainActivity.class);
            }else{
                intent = new Intent(context, WelcomeActivity.class);
            }
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
            // target on each call.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Resources res=context.getResources();
            // A launcher drawable that is not a BitmapDrawable throws here and the notification is
            // silently skipped.
            Bitmap bitmap=((BitmapDrawable) res.getDrawable(R.drawable.ic_launcher)).getBitmap();
            Notification notify = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.push)
                    .setLargeIcon(bitmap)
                    .setContentTitle((CharSequence) title)
                    .setContentText((CharSequence) content)
                    .setTicker((CharSequence) ticker)
                    .setContentIntent(pendingIntent)
                    .setChannelId("PUSH_NOTIFY_ID")
                    .build();
            notify.flags |= Notification.FLAG_AUTO_CANCEL;
            notify.defaults = 1;
            // A fixed id of 0 means each new notification replaces the previous one.
            notifyMgr.notify(0, notify);
        } catch (Exception e) {
        }
    }
}
