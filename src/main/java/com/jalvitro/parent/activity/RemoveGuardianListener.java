/*
 * Handles the reply to the request that removes another guardian from a child. onNoNetwork shows
 * the network error toast and onStart does nothing. A success status deletes the matching guardian
 * row from the local database and closes RelatedAccountActivity with result code 12. Any other
 * status shows the server's error message and leaves the activity open.
 */
package com.jalvitro.parent.activity;

import com.jalvitro.parent.api.AppErrorLogApi;
import com.jalvitro.parent.api.ParentRemovalApi;
import com.jalvitro.parent.db.GuardianDao;
import com.jalvitro.parent.config.MessageConstants;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.ResponseErrorUtil;
import com.jalvitro.parent.util.ToastManager;
import com.jalvitro.parent.api.ApiClient;

import org.json.JSONObject;

/**
 * 接口：删除监护人关系接口的响应
 */
class RemoveGuardianListener implements ParentRemovalApi.ParentRemovalCallback {
	final RelatedAccountActivity activity;

	RemoveGuardianListener(RelatedAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onNoNetwork() {
		ToastManager.getInstance().showLongToast(
				activity.getApplicationContext(), MessageConstants.NETWORK_ERROR);
	}

	@Override
	public void onStart() {
		
	}

	@Override
	public void onResult(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			final int responseStatus = jsonObject
					.optInt("responseStatus");
			if (responseStatus == ApiClient.ERRORCODE_SUCCESS) {
				GuardianDao dao = new GuardianDao(
						activity.getApplicationContext());
				// The row is chosen by the signed-in user's id, the student's id and the removed
				// guardian's user id, all read from the activity.
				dao.deleteGuardian(activity.userId, activity.studentId, activity.guardian.userId);
				activity.setResult(12);
				activity.finish();
			} else {
				ToastManager.getInstance().showLongToast(
						activity.getApplicationContext(),
						ResponseErrorUtil.getErrorMessage(jsonObject));
			}
		} catch (Exception e) {
			// Failures are logged and reported to AppErrorLogApi; the user sees no message.
			LogUtil.log(getClass(), "删除监护人关系-异常：" + e.getMessage());
			if (e != null) {
				new AppErrorLogApi(activity.getApplicationContext()).logError(
						getClass().getName(), "removeGuardian()",
						e.getMessage(), activity.deviceInfo.getNetworkOperatorName(activity.context),
						"P0212：删除孩子的关联账户(其他监护人)");
			}
		}
	}
}
