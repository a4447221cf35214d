// Stand-in for Umeng analytics' MobclickAgent (obfuscated as com.c.a.g): page and error reporting, a no-op here.
package com.c.a;

import android.content.Context;

public final class g {
    private g() {
    }

    /** onPageStart */
    public static void a(String page) {
    }

    /** onPageEnd */
    public static void b(String page) {
    }

    /** reportError */
    public static void a(Context context, Throwable error) {
    }

    /** start-up call of the analytics agent */
    public static void d(Context context) {
    }
}
