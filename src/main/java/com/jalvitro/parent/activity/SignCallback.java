/*
 * Receives the result of a sign request for the notice open in MessageDetailActivity. On a success
 * status it marks the message signed in memory and disables the sign button with its signed label.
 * It also writes sign_status 1 to the local notification row keyed by user, note id and student. A
 * failure status is only logged. onFinish shows the request tip toast, and exceptions are logged
 * and reported through AppErrorLogApi.
 */
package com.jalvitro.parent.activity;

import android.content.ContentValues;

import org.json.JSONObject;

import com.jalvitro.parent.api.SignMessageApi;
import com.jalvitro.parent.config.MessageConstants;
import com.jalvitro.parent.db.NotificationDao;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.ToastManager;
import com.jalvitro.parent.api.AppErrorLogApi;
import com.jalvitro.parent.api.ApiClient;

/**
 * 通知签字回调
 */
class SignCallback implements SignMessageApi.SignMessageCallback {
	final MessageDetailActivity activity;

	SignCallback(MessageDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onFinish() {
		ToastManager.getInstance().showShortToast(activity.context, MessageConstants.REQUEST_TIP);
	}

	@Override
	public void onSuccess(String result) {
		try {
			JSONObject response = new JSONObject(result);

			int code = response.optInt("responseStatus");

			if (code == ApiClient.ERRORCODE_SUCCESS) {
				// 修改签字状态
				activity.notifyMessage.signatureType = 1;

				activity.signButton.setEnabled(false);
				activity.signButton.setText("家长已签字");
				LogUtil.log(getClass(), "签字成功..........");

				// 更新签字状态到本地
				ContentValues content = new ContentValues();
				content.put("sign_status", 1);
				NotificationDao dao = new NotificationDao(activity.context);
				dao.updateNotification(activity.userId, activity.notifyMessage.noteId,
						activity.studentId, content);

			} else {
				LogUtil.log(getClass(), "签字失败..........");
			}
		} catch (Exception e) {
			LogUtil.log(getClass(), "签字-异常：" + e.getMessage());
			if (e != null) {
				AppErrorLogApi errorLog = new AppErrorLogApi(activity.getApplicationContext());
				errorLog.logError(getClass().getName(), "onClick(View v)", e.getMessage(),
						activity.displayUtil.getDeviceInfo(activity.context),
						"P0306:家长确认签字 通知签字");
			}
		}
	}

}
