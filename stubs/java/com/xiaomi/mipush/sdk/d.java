// Stand-in for the Xiaomi MiPush SDK's MiPushClient under its obfuscated name com.xiaomi.mipush.sdk.d (no MiPush service
// here): registering starts nothing; the reg id is the one a delivered register result gave.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class d {
    static volatile String regId;

    /** registerPush */
    public static void a(Context context, String appId, String appKey) {
    }

    /** getRegId: null until registered */
    public static String k(Context context) {
        return regId;
    }

    /** an init call of the SDK, nothing to do here */
    public static void i(Context context) {
    }
}
