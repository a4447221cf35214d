/*
 * Handles the reply to the request that changes a student's name, showing progress through
 * ToastManager and closing ChangeChildNameActivity on success. onComplete shows loading state 1
 * and onFailure shows the network error toast. onSuccess parses the JSON reply: a success status
 * updates the local student row and returns the new name to the caller, while any other status
 * shows the server's message.
 */
package com.jalvitro.parent.activity;

import android.content.ContentValues;
import android.content.Intent;

import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.api.AppErrorLogApi;
import com.jalvitro.parent.api.StudentInfoApi;
import com.jalvitro.parent.config.MessageConstants;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.db.StudentDao;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.ResponseErrorUtil;
import com.jalvitro.parent.util.ToastManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口：家长修改孩子信息和头像
 */
class ChangeChildNameListener implements StudentInfoApi.StudentInfoCallback {
	/**
	 * The name sent to the server; the same value is written locally and returned, so both stay in
	 * step.
	 */
	private final String newName;
	final ChangeChildNameActivity activity;

	ChangeChildNameListener(ChangeChildNameActivity activity, String newName) {
		this.activity = activity;
		this.newName = newName;
	}

	@Override
	public void onFailure() {
		ToastManager.getInstance().showShortToast(activity.context,
				MessageConstants.NETWORK_ERROR);
	}

	@Override
	public void onComplete() {
		ToastManager.getInstance().showLoading(activity, 1, "正在修改学生姓名");
	}

	@Override
	public void onSuccess(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			int responseStatus = jsonObject
					.optInt("responseStatus");
			if (responseStatus == ApiClient.ERRORCODE_SUCCESS) {

				ToastManager.getInstance().showLoading(activity, 2, "修改成功");
				ContentValues values = new ContentValues();
				values.put("student_name", newName);
				StudentDao dao = new StudentDao(activity);
				// Falls back to 0 when no user id is stored; together with the student id it picks
				// the row to update.
				int userId = ConfigPrefs.getInt(
						activity.getApplicationContext(), PrefKeys.USER_ID, 0);
				dao.updateStudent(userId, activity.student.studentId, values);
				// Result code 10 with extra "resultName" carries the new name back to the starting
				// activity.
				Intent intent = new Intent();
				intent.putExtra("resultName", newName);
				activity.setResult(10, intent);
				activity.finish();
			} else {
				String errorMessage = ResponseErrorUtil
						.getErrorMessage(jsonObject);
				// An empty server message is replaced by the generic "操作失败" text.
				if (!errorMessage.equals("")) {
					ToastManager.getInstance().showLoading(activity, 2,
							errorMessage);
				} else {
					ToastManager.getInstance().showLoading(activity, 2, "操作失败");
				}
			}
		} catch (JSONException e) {
			// Only JSONException is handled here; it shows the failure state, logs, and reports to
			// AppErrorLogApi.
			ToastManager.getInstance().showLoading(activity, 2, "操作失败");
			LogUtil.log(getClass(), "修改学生姓名-异常：" + e.getMessage());
			if (e != null) {
				new AppErrorLogApi(activity.getApplicationContext()).logError(
						getClass().getName(),
						"onClick(View view)// 保存", e.getMessage(),
						activity.signer.getNetworkOperatorName(activity.context),
						"P0207：家长修改孩子信息和头像");
			}
		}

	}
}
