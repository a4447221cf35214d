/*
 * A fallback for other launchers that sends exactly the broadcast SamsungBadge sends.
 */
package com.jalvitro.parent.util.badge;

import android.content.Context;

/**
 * 其它桌面的角标：多数桌面读的是与三星相同的 BADGE_COUNT_UPDATE 广播
 */
public class ShortcutBadge {

    public static void setBadgeCount(Context context, int badgeCount, String launcherActivityName) {
        SamsungBadge.setBadgeCount(context, badgeCount, launcherActivityName);
    }
}
