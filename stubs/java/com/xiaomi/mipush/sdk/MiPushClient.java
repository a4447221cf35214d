// Stand-in for the Xiaomi MiPush SDK's MiPushClient (no MiPush service here): registering starts nothing; the reg id is
// the one a delivered register result gave; the command names the app compares.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    static volatile String regId;

    public static void registerPush(Context context, String appId, String appKey) {
    }

    /** null until registered */
    public static String getRegId(Context context) {
        return regId;
    }

    /** an init call of the SDK whose real name its use doesn't show; nothing to do here */
    public static void i(Context context) {
    }
}
