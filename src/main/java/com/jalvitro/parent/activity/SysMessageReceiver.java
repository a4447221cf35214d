package com.jalvitro.parent.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A new message from the class-helper team reloads the newest page from the server in place of the
 * messages shown.
 */
class SysMessageReceiver extends BroadcastReceiver {
    final SysManagerActivity activity;

    SysMessageReceiver(SysManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.messages.clear();
        activity.loadRemoteMessages(0);
    }
}
