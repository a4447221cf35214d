/*
 * Performs the password-reset request for ForgetPasswordActivity. onStart locks the password input
 * and button, shows a status message and hides the keyboard. getUrl builds the form with login
 * name, verification code, new password and signature, and returns what HttpHelper.postForm
 * returns. onResult shows success and sends message 200 after 2 s, or shows an error tip, and
 * re-enables the controls in every case.
 */
package com.jalvitro.parent.activity;

import java.util.ArrayList;
import java.util.List;

import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.api.AppErrorLogApi;
import com.jalvitro.parent.task.HttpHelper;
import com.jalvitro.parent.task.RequestTask;
import com.jalvitro.parent.util.LogUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码
 */
class ResetPasswordTask implements RequestTask.RequestCallback {

    final ForgetPasswordActivity activity;
    /**
     * The verification code and new password are fixed at construction; the login name is instead
     * read from activity.sentPhone when the form is built.
     */
    private final String randomNumber;
    private final String newPassword;

    ResetPasswordTask(ForgetPasswordActivity forgetPasswordActivity, String randomNumber, String newPassword) {
        this.activity = forgetPasswordActivity;
        this.randomNumber = randomNumber;
        this.newPassword = newPassword;
    }

    @Override
    public void onStart() {
        // Turning off focus and the button during the request stops editing or resubmitting until
        // onResult turns them back on.
        this.activity.passwordInput.setFocusable(false);
        this.activity.btResetPassword.setEnabled(false);
        this.activity.showStatusMessage(1, "密码重置中");
        this.activity.deviceHelper.hideSoftInput(this.activity);
    }

    @Override
    public String getUrl() {
        List<NameValuePair> arrayList = new ArrayList<>();
        arrayList.add(new BasicNameValuePair("userLoginName", this.activity.sentPhone));
        arrayList.add(new BasicNameValuePair("randomNumber", this.randomNumber));
        arrayList.add(new BasicNameValuePair("newPassword", this.newPassword));
        // The signature is taken ready-made from activity.signedParams and is not computed here.
        arrayList.add(new BasicNameValuePair("signature", this.activity.signedParams));
        HttpHelper httpHelper = new HttpHelper(this.activity.getApplicationContext());
        return httpHelper.postForm("https://www.school-service.example/bjweb/user/userNewPasswd", arrayList);
    }

    @Override
    public void onResult(String result) {
        try {
            JSONObject jSONObject = new JSONObject(result);
            int responseStatus = jSONObject.optInt("responseStatus");
            if (responseStatus == ApiClient.ERRORCODE_SUCCESS) {
                this.activity.showStatusMessage(2, "密码重置成功");
                // Message 200 is sent after 2000 ms, so the success status stays shown for that
                // time; what 200 triggers is decided by the activity's handler.
                this.activity.handler.sendEmptyMessageDelayed(200, 2000);
            } else {
                this.activity.showStatusMessage(2, "");
                JSONObject responseError = jSONObject.optJSONObject("responseError");
                // A missing responseError becomes "", and both that and an empty errorMsg fall
                // back to the generic retry tip.
                String errorMsg = responseError == null ? "" : responseError.optString("errorMsg");
                if (errorMsg == null || errorMsg.equals("")) {
                    this.activity.tipHelper.showTip(this.activity.warningLayout, this.activity.warningText, "密码重置失败,请重试");
                } else {
                    this.activity.tipHelper.showTip(this.activity.warningLayout, this.activity.warningText, errorMsg);
                }
            }
        } catch (JSONException e) {
            this.activity.showStatusMessage(2, "");
            this.activity.tipHelper.showTip(this.activity.warningLayout, this.activity.warningText, "密码重置失败,请稍后在试");
            LogUtil.log(getClass(), "密码重置-异常：" + e.getMessage());
            if (e != null) {
                new AppErrorLogApi(this.activity.getApplicationContext()).logError(getClass().getName(), "resetPassword(final String password, final String randomNumber)", e.getMessage(), this.activity.deviceHelper.getVersionName(this.activity.context), "P0104：修改密码");
            }
        } finally {
            // Runs on success too; setFocusableInTouchMode(true) also makes the view focusable
            // again, undoing the setFocusable(false) from onStart.
            this.activity.passwordInput.setFocusableInTouchMode(true);
            this.activity.btResetPassword.setEnabled(true);
        }
    }

    @Override
    public void onNoNetwork() {
    }
}
