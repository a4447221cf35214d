/*
 * Sets the app icon badge on Huawei launchers by calling the launcher's content provider with a
 * bundle holding the package, the launcher activity and the count.
 */
package com.jalvitro.parent.util.badge;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/**
 * 华为桌面角标：调用华为桌面的 change_badge
 */
public class HuaweiBadge {

    public static void setBadgeCount(Context context, int badgeCount, String launcherActivityName) {
        Bundle extra = new Bundle();
        extra.putString("package", context.getPackageName());
        extra.putString("class", launcherActivityName);
        extra.putInt("badgenumber", badgeCount);
        try {
            // Any exception, such as the provider being absent or refusing the call, is swallowed,
            // so the caller carries on without a badge.
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, extra);
        } catch (Exception e) {
            // 没有华为桌面时不显示角标
        }
    }
}
