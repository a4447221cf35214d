/*
 * Handles the login request's lifecycle. It shows loading on start and parses the JSON reply on
 * success. On a success status it passes userId and sendeeType to saveAndEnterMain; otherwise it
 * shows the server's errorMsg in the warning area. Exceptions are logged locally and reported
 * through AppErrorLogApi with device info.
 */
package com.jalvitro.parent.activity;

import org.json.JSONObject;

import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.api.AppErrorLogApi;
import com.jalvitro.parent.api.LoginApi;
import com.jalvitro.parent.util.LogUtil;

class LoginCallback implements LoginApi.LoginCallback {
	final LoginActivity activity;

	LoginCallback(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
		activity.showLoading();
	}

	@Override
	public void onFinish() {

	}

	@Override
	public void onSuccess(String result) {
		try {
			JSONObject response = new JSONObject(result);
			
			int code = response
					.optInt("responseStatus");

			if (code == ApiClient.ERRORCODE_SUCCESS) {
				JSONObject data = response
						.optJSONObject("responseData");

				if (data != null && !data.equals("")) {
					// optInt and optString return defaults for absent keys, so a reply without
					// them still reaches saveAndEnterMain.
					int userId = data.optInt("userId");
					String roleType = data.optString("sendeeType");
					
					activity.saveAndEnterMain(userId, roleType);
				}
			} else {
				JSONObject errorObj = response
						.optJSONObject("responseError");
				if (errorObj != null) {
					String errorMsg = errorObj
							.optString("errorMsg");
					activity.warningHelper.showWarning(activity.warningLayout,
							activity.warningText, errorMsg);
				}
			}

		} catch (Exception e) {

			LogUtil.log(getClass(), "登录-异常：" + e.getMessage());
			if (e != null) {
				AppErrorLogApi errorLog = new AppErrorLogApi(
						activity.getApplicationContext());
				errorLog.logError(getClass().getName(), "loginMethod()", e.getMessage(),
						activity.deviceHelper.getDeviceInfo(activity.context), "P0102：用户登陆");
			}

		} finally {
			// Loading is hidden in finally, so it ends on success, error status and exception
			// alike; onFinish does nothing.
			activity.hideLoading();
		}

	}

}
