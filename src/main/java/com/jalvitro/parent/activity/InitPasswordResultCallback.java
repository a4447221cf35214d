/*
 * Handles the initial-password request for InitPasswordSuccessActivity; onStart shows loading. On
 * a success status it saves the phone, the user id and the server-sent sendeeType to ConfigPrefs.
 * It then opens the add-class screen when childrenNum is 0, or the main screen otherwise. Error
 * responses and exceptions hide loading and either toast the server errorMsg or log the exception
 * and report it.
 */
package com.jalvitro.parent.activity;

import android.widget.Toast;

import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.api.AppErrorLogApi;
import com.jalvitro.parent.api.InitPasswordApi;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.LogUtil;

import org.json.JSONObject;

class InitPasswordResultCallback implements InitPasswordApi.InitPasswordCallback {

    final InitPasswordSuccessActivity activity;

    InitPasswordResultCallback(InitPasswordSuccessActivity initPasswordSuccessActivity) {
        this.activity = initPasswordSuccessActivity;
    }

    @Override
    public void onStart() {
        this.activity.showLoading();
    }

    @Override
    public void onSuccess(String content) {
        // Null or empty content does nothing, and since hideLoading is not called on that path the
        // loading display stays up.
        if (content != null && !content.equals("")) try {
            JSONObject jSONObject = new JSONObject(content);
            int responseStatus = jSONObject.optInt("responseStatus");
            if (responseStatus == ApiClient.ERRORCODE_SUCCESS) {
                // Phone and userId come from the activity, not from the response, and are written
                // before responseData is read.
                ConfigPrefs.putString(this.activity.context, PrefKeys.PHONE, this.activity.phone);
                ConfigPrefs.putInt(this.activity.context, PrefKeys.USER_ID, this.activity.userId);
                JSONObject responseData = jSONObject.optJSONObject("responseData");
                // A missing responseData throws NullPointerException here, after phone and userId
                // are already saved; the catch below hides loading and reports it.
                ConfigPrefs.putString(activity.context, PrefKeys.SENDEE_TYPE, responseData.optString("sendeeType"));
                int childrenNum = responseData.optInt("childrenNum");
                // optInt gives 0 when childrenNum is absent, so such a response is routed to
                // goToAddClass.
                if (childrenNum == 0) {
                    this.activity.goToAddClass();
                } else {
                    this.activity.goToMain();
                }
            } else {
                this.activity.hideLoading();
                JSONObject responseError = jSONObject.optJSONObject("responseError");
                if (responseError != null) {
                    String errorMsg = responseError.optString("errorMsg");
                    // optString gives "" when errorMsg is absent, in which case the toast is
                    // empty.
                    Toast.makeText(this.activity.context, errorMsg, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            this.activity.hideLoading();
            LogUtil.log(getClass(), "获取验证码-异常：" + e.getMessage());
            if (e != null) {
                new AppErrorLogApi(activity.getApplicationContext()).logError(getClass().getName(), "initPassword(final String initPassword)", e.getMessage(), new AndroidUtil().getVersionName(this.activity.context), "P0103：初始化密码接口(注册接口2)");
            }
        }
    }

    @Override
    public void onFinish() {
    }
}
