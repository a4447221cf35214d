/*
 * Starts the push SDKs: initPush registers Xiaomi push first and then initializes JPush, and each
 * step does nothing for a null context. requestHuaweiToken is a separate entry point that initPush
 * does not call.
 */
package com.jalvitro.parent.util;

import android.app.ActivityManager;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.huawei.android.pushagent.api.PushManager;

import java.util.List;

/**
 * 初始化Push功能
 */
public class PushInitializer {

    /**
     * 初始化极光
     */
    static void initJpush(Context context) {
        if (context != null) {
            JPushInterface.setDebugMode(false); // 关闭调试日志
            JPushInterface.init(context); // 初始化 JPush
        }
    }

    /**
     * 请求华为ID
     */
    static void requestHuaweiToken(Context context) {
        if (context != null) {
            PushManager.requestToken(context);
        }
    }

    /**
     * 初始化小米推送
     */
    static void initXiaomiPush(Context context) {
        if (context != null) {
            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            String mainProcessName = context.getPackageName();
            int myPid = android.os.Process.myPid();
            // Registration runs only when a running process has this process's pid and a name
            // equal to the package name, i.e. in the main process; other processes of the app skip
            // it, and the loop stops at the first match.
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                // 只在主进程中注册
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    com.xiaomi.mipush.sdk.MiPushClient.registerPush(context, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
                    break;
                }
            }
            // These two calls run after the loop in every process, whether or not registration
            // happened.
            com.xiaomi.mipush.sdk.MiPushClient.i(context);
            com.xiaomi.mipush.sdk.c.a(context);
        }
    }

    /**
     * 初始化Push功能
     */
    public static void initPush(Context context) {
        initXiaomiPush(context);
        initJpush(context);
    }
}
