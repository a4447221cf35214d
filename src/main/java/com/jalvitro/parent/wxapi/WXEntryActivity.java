/*
 * Receives WeChat SDK callbacks through the app-wide BaseApplication.wxApi, both when the activity
 * is created and when a new intent reaches it. A successful auth response hands its code to
 * WechatLoginHelper, but only when it differs from the last code seen. Because lastCode is static,
 * that check holds across instances for the life of the process.
 */
package com.jalvitro.parent.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.jalvitro.parent.activity.BaseApplication;
import com.jalvitro.parent.request.WechatLoginHelper;
import com.jalvitro.parent.util.LogUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity implements
        IWXAPIEventHandler {
    private static String lastCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Dispatch happens before super.onCreate, and any exception is only printed, so the
            // activity is still created.
            BaseApplication.wxApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        BaseApplication.wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseRequest) {
        LogUtil.debug(getClass(), "微信请求: ................");
        super.onReq(baseRequest);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtil.debug(getClass(), "微信请求回调: ................" + baseResp.getType());
        // Type 1 responses are handled as SendAuth responses, which the cast on the next line
        // relies on.
        if (baseResp.getType() == 1
                && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            String code = ((SendAuth.Resp) baseResp).code;
            if (!lastCode.equals(code)) {
                // 如果当前的code和上次的不一样的话,才执行登陆,否则视为无效
                lastCode = code;
                new WechatLoginHelper(getApplicationContext())
                        .login(code);
            }
            LogUtil.debug(getClass(), "请求回调: code received");
        } else if (baseResp.getType() == 1 && baseResp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {

        }
        // Every response, whatever its type, is passed on to WXCallbackActivity as well.
        super.onResp(baseResp);
    }
}
