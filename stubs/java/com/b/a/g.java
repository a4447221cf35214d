// Stand-in for Umeng analytics' MobclickAgent under a stray obfuscated name (com.b.a.g): page tracking, a no-op here.
package com.b.a;

public final class g {
    private g() {
    }

    /** onPageStart */
    public static void a(String page) {
    }

    /** onPageEnd */
    public static void b(String page) {
    }
}
