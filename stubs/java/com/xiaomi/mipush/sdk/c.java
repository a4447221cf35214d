// Stand-in for an obfuscated init call of the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk.c): nothing to do here.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class c {
    public static void a(Context context) {
    }
}
