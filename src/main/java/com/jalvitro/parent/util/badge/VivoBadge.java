/*
 * Broadcasts the unread count for the app's launcher activity to the vivo launcher. sendBroadcast
 * does not fail when no receiver exists, so other phones simply ignore it.
 */
package com.jalvitro.parent.util.badge;

import android.content.Context;
import android.content.Intent;

/**
 * vivo 桌面角标：发给 vivo 桌面的未读数广播
 */
public class VivoBadge {

    public static void setBadgeCount(Context context, int badgeCount, String launcherActivityName) {
        Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        intent.putExtra("packageName", context.getPackageName());
        intent.putExtra("className", launcherActivityName);
        intent.putExtra("notificationNum", badgeCount);
        context.sendBroadcast(intent);
    }
}
