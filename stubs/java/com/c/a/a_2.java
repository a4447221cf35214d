// Stand-in for Umeng analytics' configuration switch (obfuscated as com.c.a.a_2): a no-op here.
package com.c.a;

public final class a_2 {
    private a_2() {
    }

    /** enableEncrypt */
    public static void a(boolean enable) {
    }
}
