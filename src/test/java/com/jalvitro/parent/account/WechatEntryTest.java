/*
 * Feeds WXEntryActivity a series of WeChat SendAuth responses and checks that
 * WechatLoginHelper.codes collects only accepted codes, each once and in order, and that the
 * activity then finishes. auth builds one response from an error code and a code.
 */
package com.jalvitro.parent.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.request.WechatLoginHelper;
import com.jalvitro.parent.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The WeChat sign-in callback: an accepted authorisation hands its code on once. */
@RunWith(AppTestRunner.class)
public class WechatEntryTest {

    private static SendAuth.Resp auth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return resp;
    }

    @Test
    public void handsOnEachNewCodeOnce() {
        // codes is a static list, so it is emptied first to keep earlier tests' codes out of the
        // result.
        WechatLoginHelper.codes.clear();
        WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        a.onResp(auth(BaseResp.ErrCode.ERR_OK, "code-1"));
        a.onResp(auth(BaseResp.ErrCode.ERR_OK, "code-1"));
        a.onResp(auth(BaseResp.ErrCode.ERR_AUTH_DENIED, "code-2"));
        a.onResp(auth(BaseResp.ErrCode.ERR_OK, "code-3"));
        // code-1 arrives twice but is kept once, code-2 is dropped as denied, and code-3 follows:
        // two entries.
        assertEquals(Arrays.asList("code-1", "code-3"), WechatLoginHelper.codes);
        assertTrue(a.isFinishing());
    }
}
