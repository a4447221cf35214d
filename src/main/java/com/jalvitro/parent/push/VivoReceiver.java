/*
 * Receives the registration id that the vivo push SDK delivers and passes it, with the context, to
 * PushIdHelper.registerVivoRegId.
 */
package com.jalvitro.parent.push;

import android.content.Context;

import com.jalvitro.parent.util.PushIdHelper;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

//处理vivo推送返回的regId
public class VivoReceiver extends OpenClientPushMessageReceiver {
    //接收RegId
    @Override
    public void onReceiveRegId(Context context, String s) {
        PushIdHelper.registerVivoRegId(context, s);
    }
}
