/*
 * Callback for the request that signs an exam notification. On a success status, it marks the
 * in-memory notification as signed, locks the sign button with a signed label, and writes
 * sign_status 1 to the local notification row. Other statuses are only logged. Parse errors are
 * logged and sent to the remote error log. onFinish shows the network error toast whenever the API
 * calls it.
 */
package com.jalvitro.parent.activity;

import android.content.ContentValues;

import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.api.AppErrorLogApi;
import com.jalvitro.parent.api.SignMessageApi;
import com.jalvitro.parent.config.MessageConstants;
import com.jalvitro.parent.db.NotificationDao;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.ToastManager;

import org.json.JSONObject;

class ExamSignCallback implements SignMessageApi.SignMessageCallback {
    final ExamResultActivity activity;

    ExamSignCallback(ExamResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(String response) {
        try {
            // optInt returns 0 when responseStatus is missing or not a number, so such a reply
            // matches only if ERRORCODE_SUCCESS is 0.
            if (new JSONObject(response).optInt("responseStatus") == ApiClient.ERRORCODE_SUCCESS) {
                this.activity.notifyMessage.signatureType = 1;
                // Disabling the button prevents a second sign request from this screen.
                this.activity.signButton.setEnabled(false);
                this.activity.signButton.setText("家长已签字");
                LogUtil.log(getClass(), "签字成功..........");
                ContentValues values = new ContentValues();
                values.put("sign_status", Integer.valueOf(1));
                // The row is matched by the signed-in user, noteId and studentId, and only its
                // sign_status column changes.
                new NotificationDao(this.activity.context).updateNotification(this.activity.classId, this.activity.notifyMessage.noteId, this.activity.studentId, values);
                // Returning here skips the failure log below.
                return;
            }
            LogUtil.log(getClass(), "签字失败..........");
        } catch (Exception e) {
            LogUtil.log(getClass(), "签字异常" + e.getMessage());
            if (e != null) {
                // The report includes the class name, a method label, the exception message,
                // device info and a fixed page tag.
                new AppErrorLogApi(this.activity.getApplicationContext()).logError(getClass().getName(), "onClick(View v)", e.getMessage(), this.activity.dimensionUtil.getDeviceInfo(this.activity.context), "P0306:家长确认签字 通知签字");
            }
        }
    }

    @Override
    public void onFinish() {
        ToastManager.getInstance().showShortToast(this.activity.context, MessageConstants.NETWORK_ERROR_TIP);
    }
}
