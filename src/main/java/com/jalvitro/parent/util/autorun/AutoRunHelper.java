package com.jalvitro.parent.util.autorun;

import android.app.Activity;
import android.os.Build;

import com.jalvitro.parent.R;

public class AutoRunHelper {

    /**
     * These comparisons are exact and case-sensitive, unlike those in BadgeUpdater, so "Samsung"
     * or "huawei" would not match.
     */
    public static boolean isAutoRunNeeded() {
        if (Build.MANUFACTURER.equals("samsung")) {
            return true;
        } else if (Build.MANUFACTURER.equals("HUAWEI")) {
            return true;
        }
        return false;
    }

    public static int getAutoRunRawResId() {
        if (Build.MANUFACTURER.equals("samsung")) {
            return R.raw.auto_run_samsung;
        } else if (Build.MANUFACTURER.equals("HUAWEI")) {
            return R.raw.auto_run_huawei;
        }
        // -1 means there is no resource for this manufacturer. It must not be passed on as a
        // resource id.
        return (-1);
    }

    public static int getAutoRunImageResId() {
        if (Build.MANUFACTURER.equals("samsung")) {
            return R.drawable.img_auto_run_samsung;
        } else if (Build.MANUFACTURER.equals("HUAWEI")) {
            return R.drawable.img_auto_run_huawei;
        }
        return (-1);
    }

    /**
     * Does nothing for other manufacturers.
     */
    public static void openAutoRunSettings(Activity activity) {
        if (Build.MANUFACTURER.equals("samsung")) {
            SamsungAutoRun.openSettings(activity);
        } else if (Build.MANUFACTURER.equals("HUAWEI")) {
            // SDK 23 is Android 6.0. Older Huawei systems open a separate settings entry.
            if (Build.VERSION.SDK_INT < 23) {
                HuaweiAutoRun.openSettingsPreMarshmallow(activity);
            } else {
                HuaweiAutoRun.openSettings(activity);
            }
        }
    }
}
