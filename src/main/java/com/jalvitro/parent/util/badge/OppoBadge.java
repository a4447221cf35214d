/*
 * Broadcasts the badge count to the OPPO launcher; unlike the other badge classes, it needs an
 * instance.
 */
package com.jalvitro.parent.util.badge;

import android.content.Context;
import android.content.Intent;

/**
 * OPPO 桌面角标：发给 OPPO 桌面的未读数广播
 */
public class OppoBadge {

    public void setBadgeCount(Context context, int badgeCount) {
        Intent intent = new Intent("com.oppo.unsettledevent");
        intent.putExtra("pakeageName", context.getPackageName());
        intent.putExtra("number", badgeCount);
        // The same count goes into both count extras.
        intent.putExtra("upgradeNumber", badgeCount);
        context.sendBroadcast(intent);
    }
}
