/*
 * Starts screens from contexts that need not be activities, which is why both methods add
 * FLAG_ACTIVITY_NEW_TASK. One opens the app from a notification based on whether a user id is
 * stored; the other removes the child id, closes open screens and shows the login page.
 */
package com.jalvitro.parent.util;

import android.content.Context;
import android.content.Intent;

import com.jalvitro.parent.activity.BaseApplication;
import com.jalvitro.parent.activity.LoginActivity;
import com.jalvitro.parent.activity.MainActivity;
import com.jalvitro.parent.activity.WelcomeActivity;
import com.jalvitro.parent.config.PrefKeys;

/**
 * 推送触发的界面跳转
 */
public class LoginRedirect {

    /**
     * 点击推送通知：已登录进主界面，否则进启动页
     */
    public static void open(Context context) {
        Intent intent;
        // A stored user id above 0 counts as logged in; when no id is stored, the default 0 sends
        // the user to the welcome screen.
        if (ConfigPrefs.getInt(context, PrefKeys.USER_ID, 0) > 0) {
            intent = new Intent(context, MainActivity.class);
        } else {
            intent = new Intent(context, WelcomeActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * 服务器要求重新登录：清除登录状态，关闭所有界面，打开登录页
     */
    public static void redirect(Context context) {
        ConfigPrefs.remove(context, PrefKeys.CHILD_ID);
        BaseApplication.finishActivities();
        Intent intent = new Intent(context, LoginActivity.class);
        // CLEAR_TASK leaves the login screen as the only screen in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
