package com.jalvitro.parent.util.badge;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.jalvitro.parent.R;

import java.lang.reflect.Field;

public class MiuiBadge {

    /**
     * Tries to put the count on a posted notification through the reflected MiuiNotification
     * class. Any exception on that path, including a missing class or field, falls back to the
     * message-update broadcast.
     */
    public static void showMiuiBadge(Context context,int badgeCount,String launcherActivityName){
        try{
            Class miuiNotificationClass = Class.forName("android.app.MiuiNotification");
            Object miuiNotification = miuiNotificationClass.newInstance();
            Field field = miuiNotification.getClass().getDeclaredField("messageCount");
            field.setAccessible(true);
            field.set(miuiNotification, badgeCount);// 设置信息数
            Notification notification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.home_icon).setContentTitle("小米角标").setContentText("miui桌面角标消息").build();
            Field field1 = notification.getClass().getField("extraNotification");
            field1.set(notification, miuiNotification);
            // Always posts with id 0, so each call replaces the earlier badge notification rather
            // than adding another.
            NotificationManagerCompat.from(context).notify(0, notification);
        }catch (Exception e){
            Intent localIntent = new Intent(
                    "android.intent.action.APPLICATION_MESSAGE_UPDATE");
            // The component is "package/activityClass". A null activity name gives "package/null".
            localIntent.putExtra("android.intent.extra.update_application_component_name",
                    context.getPackageName() + "/" + launcherActivityName);
            localIntent.putExtra("android.intent.extra.update_application_message_text",badgeCount);
            context.sendBroadcast(localIntent);
        }

    }

}
