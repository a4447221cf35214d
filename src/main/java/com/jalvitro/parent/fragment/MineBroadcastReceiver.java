/*
 * Receives the four actions MineFragment registers and maps each of them to one change on that
 * fragment: reloading its children from the database, or showing or hiding messageFlagText.
 */
package com.jalvitro.parent.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Handles the actions registered in MineFragment.onStart(). Student changes reload the child list;
 * update actions show or hide the new-version flag.
 */
class MineBroadcastReceiver extends BroadcastReceiver {

    final MineFragment fragment;

    MineBroadcastReceiver(MineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without an action are ignored, which also keeps the equals calls below from
        // running on null.
        if (intent == null) {
            return;
        }

        if (intent.getAction() == null) {
            return;
        }

        String action = intent.getAction();

        if ("com.jalvitro.parent.action.teacher_add_student"
                .equals(action)
                || "com.jalvitro.parent.action.parent_delete_guardian"
                .equals(action)) {
            fragment.loadChildren();
        }
        // 版本更新提示
        else if (action
                .equals("com.jalvitro.parent.action.app_update")) {
            fragment.messageFlagText.setVisibility(View.VISIBLE);
        }
        // 取消提示
        else if (action
                .equals("com.jalvitro.action.app_update_complete")) {
            // The completion action has a different prefix from the other three; it has to match
            // the string added to the filter in onStart() exactly, or this branch never runs.
            fragment.messageFlagText.setVisibility(View.GONE);
        }
    }
}
