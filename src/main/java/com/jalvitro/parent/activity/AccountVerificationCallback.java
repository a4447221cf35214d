/*
 * Reads the response to a random-number request for AccountVerificationActivity. On a success
 * status it copies the RandomNumber field of responseData into the activity's randomNumber field,
 * where later steps of the activity can read it. Start and failure do nothing. A JSON parse
 * failure is logged locally and also reported through AppErrorLogApi with the app version name.
 */
package com.jalvitro.parent.activity;

import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.api.AppErrorLogApi;
import com.jalvitro.parent.api.RandomNumberRequester;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

class AccountVerificationCallback implements RandomNumberRequester.RandomNumberCallback {

    /**
     * Activity whose randomNumber field this callback writes, held for the callback's lifetime.
     */
    final AccountVerificationActivity activity;

    AccountVerificationCallback(AccountVerificationActivity accountVerificationActivity) {
        this.activity = accountVerificationActivity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(String content) {
        try {
            JSONObject jSONObject = new JSONObject(content);
            // optInt gives 0 when responseStatus is absent or not numeric, so such a body is
            // compared as status 0.
            int responseStatus = jSONObject.optInt("responseStatus");
            if (responseStatus == ApiClient.ERRORCODE_SUCCESS) {
                JSONObject randomObj = jSONObject.optJSONObject("responseData");
                if (randomObj != null && !randomObj.equals("")) {
                    // optString gives "" when RandomNumber is absent, so the activity's field is
                    // then overwritten with an empty string rather than left unchanged.
                    this.activity.randomNumber = randomObj.optString("RandomNumber");
                }
            }
        } catch (JSONException jSONException) {
            // Only JSONException is caught here; the message is logged and also sent to the remote
            // error log with the method label and version name.
            LogUtil.log(getClass(), "获取验证码-异常：" + jSONException.getMessage());
            if (jSONException != null) {
                new AppErrorLogApi(activity.getApplicationContext()).logError(getClass().getName(), "getRondomNumber(String loginName)", jSONException.getMessage(), new AndroidUtil().getVersionName(this.activity.context), "C0401：获取验证码");
            }
        }
    }

    @Override
    public void onFailure() {
    }
}
