/*
 * Opens Huawei's start-up manager by explicit component, with one method per system generation,
 * and leaves the fallback to the app's details page to AutoRunSettings. The caller has to pick the
 * method that matches the Android version.
 */
package com.jalvitro.parent.util.autorun;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

/**
 * Huawei: the start-up manager of the phone's system manager, which moved with Android 6.0.
 */
class HuaweiAutoRun {

    /**
     * The boot-start screen, for systems older than Android 6.0.
     */
    static void openSettingsPreMarshmallow(Activity activity) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.bootstart.BootStartActivity"));
        AutoRunSettings.open(activity, intent);
    }

    /**
     * The startup app list, for Android 6.0 and later.
     */
    static void openSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
        AutoRunSettings.open(activity, intent);
    }
}
