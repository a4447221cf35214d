// Stand-in for the Huawei PushAgent SDK's PushManager (no Huawei push service here): a token request reaches no one;
// a token comes only through PushReceiver.deliverToken.
package com.huawei.android.pushagent.api;

import android.content.Context;

public class PushManager {
    public static void requestToken(Context context) {
    }
}
