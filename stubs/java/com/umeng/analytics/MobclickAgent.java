// Stand-in for Umeng analytics' MobclickAgent: page tracking, a no-op here.
package com.umeng.analytics;

public final class MobclickAgent {
    private MobclickAgent() {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    /** onPageStart under its obfuscated name */
    public static void i(String page) {
    }

    /** onPageEnd under its obfuscated name */
    public static void j(String page) {
    }
}
