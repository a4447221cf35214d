/*
 * Handles the reply to a change of the parent's relationship to a student, and looks up the chosen
 * value by its index in activity.relationOptions. The onError path parses the reply JSON. On a
 * success status it writes the new value to the local student table, to the in-memory student and
 * to relationText. Otherwise it shows the server's errorMsg or a fallback toast, and any exception
 * is logged and reported through AppErrorLogApi.
 */
package com.jalvitro.parent.activity;

import android.content.ContentValues;

import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.api.AppErrorLogApi;
import com.jalvitro.parent.api.UpdateGuardianStatuRequest;
import com.jalvitro.parent.db.StudentDao;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.ToastManager;

import org.json.JSONObject;

/**
 * 学生关系修改结果回调
 */
class GuardianRelationUpdater implements UpdateGuardianStatuRequest.Callback {
	final ChildMessageActivity activity;
	/**
	 * Index into activity.relationOptions; if it is out of bounds, the lookup throws and the catch
	 * below reports it.
	 */
	private final int position;

	GuardianRelationUpdater(ChildMessageActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void onSuccess() {
		ToastManager.getInstance().showShortToast(activity, "网络连接异常");
	}

	@Override
	public void onComplete() {

	}

	@Override
	public void onError(String s) {
		try {
			JSONObject jsonObject = new JSONObject(s);
			if (jsonObject.optInt("responseStatus") == ApiClient.ERRORCODE_SUCCESS) {
				// The database write comes before the in-memory student and the label are changed,
				// so a failing write jumps to the catch and the screen keeps the old value.
				ContentValues values = new ContentValues();
				values.put("relationship",
						activity.relationOptions[position]);
				StudentDao studentDao = new StudentDao(
						activity.getApplicationContext());
				studentDao.updateStudent(activity.userId, activity.student.studentId, values);
				ToastManager.getInstance().showShortToast(activity, "修改成功");
				activity.student.guardianStatu = activity.relationOptions[position];
				activity.relationText
						.setText(activity.student.guardianStatu);
			} else {
				JSONObject responseError = jsonObject.optJSONObject("responseError");
				// optJSONObject gives null when responseError is missing, and optString with a
				// null fallback gives null when errorMsg is missing; either case ends in the
				// generic failure toast.
				String errorMessage = responseError != null
						? responseError.optString("errorMsg", null) : null;
				if (errorMessage != null) {
					ToastManager.getInstance().showShortToast(activity.getApplicationContext(),
							errorMessage);
				} else {
					ToastManager.getInstance().showShortToast(
							activity.getApplicationContext(), "操作失败");
				}
			}

		} catch (Exception e) {
			LogUtil.log(this.getClass(), "修改家长与学生关系-异常：" + e.getMessage());
			if (e != null) {
				// The report carries fixed method and page labels plus device info from
				// dimenHelper, so it can be traced to this screen.
				AppErrorLogApi appErrorLogApi = new AppErrorLogApi(
						activity.getApplicationContext());
				appErrorLogApi.logError(this.getClass().getName(),
						"updateRelative(final int position)", e.getMessage(),
						activity.dimenHelper.getDeviceInfo(activity.context),
						"P0209：家长标记监护人身份");
			}
		}
	}
}
