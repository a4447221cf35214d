/*
 * Opens the auto-run list of Samsung's Smart Manager by explicit component; AutoRunSettings opens
 * the app's details page instead when that screen is missing.
 */
package com.jalvitro.parent.util.autorun;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

/**
 * Samsung: the auto-run list of the phone's Smart Manager.
 */
class SamsungAutoRun {

    static void openSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.samsung.android.sm_cn",
                "com.samsung.android.sm.ui.ram.AutoRunActivity"));
        AutoRunSettings.open(activity, intent);
    }
}
