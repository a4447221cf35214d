/*
 * Handles the server reply after a new avatar is uploaded for a student. onSuccess parses the
 * JSON. On a success status it shows responseMsg, stores responseData.headImg as student_img in
 * the local student table and asks the activity to show that image in headImage; on any other
 * status it shows a failure toast. A network failure only shows MessageConstants.NETWORK_ERROR,
 * and JSON errors are logged and reported through AppErrorLogApi.
 */
package com.jalvitro.parent.activity;

import android.content.ContentValues;

import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.api.AppErrorLogApi;
import com.jalvitro.parent.api.StudentInfoApi;
import com.jalvitro.parent.config.MessageConstants;
import com.jalvitro.parent.db.StudentDao;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.ToastManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更换头像上传回调
 */
class HeaderUploadResponseHandler implements StudentInfoApi.StudentInfoCallback {
	final ChildMessageActivity activity;

	HeaderUploadResponseHandler(ChildMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFailure() {
		ToastManager.getInstance().showShortToast(activity.context,
				MessageConstants.NETWORK_ERROR);
	}

	@Override
	public void onComplete() {

	}

	@Override
	public void onSuccess(String s) {
		try {
			JSONObject resultState = new JSONObject(s);
			// getInt and getString throw JSONException when responseStatus or responseMsg is
			// missing, which sends the reply to the catch rather than to the failure toast.
			if (resultState.getInt("responseStatus") == ApiClient.ERRORCODE_SUCCESS) {
				ToastManager.getInstance().showLongToast(activity,
						resultState.getString("responseMsg"));
				JSONObject responseData = resultState
						.optJSONObject("responseData");
				// optString yields an empty string when headImg is absent, and that value is still
				// stored and passed to showAvatar.
				String studentImage = responseData.optString("headImg");
				ContentValues values = new ContentValues();
				values.put("student_img", studentImage);
				// The local row is written before showAvatar runs, with the same image name that
				// the view is asked to load.
				StudentDao studentDao = new StudentDao(activity);
				studentDao.updateStudent(activity.userId,
						activity.student.studentId, values);
				activity.showAvatar(studentImage,
						activity.headImage);
			} else {
				ToastManager.getInstance().showLongToast(activity, "修改失败");
			}
		} catch (JSONException e) {
			LogUtil.log(this.getClass(), "上传头像-异常：" + e.getMessage());
			if (e != null) {
				AppErrorLogApi appErrorLogApi = new AppErrorLogApi(
						activity.getApplicationContext());
				appErrorLogApi.logError(
						this.getClass().getName(),
						"uploadHeader(final String path, int endTime)",
						e.getMessage(),
						activity.dimenHelper.getDeviceInfo(activity.context),
						"P0207：家长修改孩子信息和头像");
			}
		}
	}
}
