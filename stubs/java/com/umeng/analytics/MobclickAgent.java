// Stand-in for Umeng analytics' MobclickAgent (no analytics service here): the members the app calls, each a no-op.
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {
    private MobclickAgent() {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void reportError(Context context, Throwable error) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void enableEncrypt(boolean enable) {
    }
}
