// Stand-in for the WeChat sign-in service behind WXEntryActivity: no WeChat account service here, so a code is kept, not exchanged for a sign-in.
package com.jalvitro.parent.request;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WechatLoginHelper {
    /** Every code handed in, oldest first. */
    public static final List<String> codes = new ArrayList<>();

    public WechatLoginHelper(Context context) {
    }

    public void login(String code) {
        codes.add(code);
    }
}
