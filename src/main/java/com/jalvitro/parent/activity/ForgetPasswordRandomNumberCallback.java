/*
 * Handles the verification-code request for ForgetPasswordActivity. On a success status it stores
 * RandomNumber and loginName from responseData into randomNumber and sentPhone; ResetPasswordTask
 * later sends sentPhone as userLoginName. On any other status it shows the server errorMsg in the
 * warning area. Parse failures are logged and reported through AppErrorLogApi.
 */
package com.jalvitro.parent.activity;

import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.api.AppErrorLogApi;
import com.jalvitro.parent.api.RandomNumberRequester;
import com.jalvitro.parent.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

class ForgetPasswordRandomNumberCallback implements RandomNumberRequester.RandomNumberCallback {

    final ForgetPasswordActivity activity;

    ForgetPasswordRandomNumberCallback(ForgetPasswordActivity forgetPasswordActivity) {
        this.activity = forgetPasswordActivity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(String content) {
        // Null or empty content skips all parsing, so no field changes and no tip is shown.
        if (content != null && !content.equals("")) try {
            JSONObject jSONObject = new JSONObject(content);
            int responseStatus = jSONObject.optInt("responseStatus");
            if (responseStatus == ApiClient.ERRORCODE_SUCCESS) {
                JSONObject randomObj = jSONObject.optJSONObject("responseData");
                if (randomObj != null && !randomObj.equals("")) {
                    this.activity.randomNumber = randomObj.optString("RandomNumber");
                    // The phone number is taken from the loginName echoed in this response, so the
                    // later reset request uses that value.
                    this.activity.sentPhone = randomObj.optString("loginName");
                }
            } else {
                JSONObject responseError = jSONObject.optJSONObject("responseError");
                // A missing responseError gives null and an empty errorMsg gives "", and in both
                // cases the warning stays hidden.
                String errorMsg = responseError != null ? responseError.optString("errorMsg") : null;
                if (errorMsg != null && !errorMsg.equals("")) {
                    activity.tipHelper.showTip(activity.warningLayout, activity.warningText, errorMsg);
                }
            }
        } catch (JSONException jSONException) {
            LogUtil.log(getClass(), "获取验证码-异常：" + jSONException.getMessage());
            if (jSONException != null) {
                new AppErrorLogApi(activity.getApplicationContext()).logError(getClass().getName(), "getRondomNumber(String loginName)", jSONException.getMessage(), activity.deviceHelper.getVersionName(this.activity.context), "C0401：获取验证码");
            }
        }
    }

    @Override
    public void onFailure() {
    }
}
