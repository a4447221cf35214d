/*
 * Broadcasts the badge count together with the package and launcher activity names, so the
 * receiving launcher can badge the matching icon.
 */
package com.jalvitro.parent.util.badge;

import android.content.Context;
import android.content.Intent;

/**
 * 三星桌面角标：BADGE_COUNT_UPDATE 广播，指明应用的启动页
 */
public class SamsungBadge {

    public static void setBadgeCount(Context context, int badgeCount, String launcherActivityName) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", badgeCount);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherActivityName);
        context.sendBroadcast(intent);
    }
}
