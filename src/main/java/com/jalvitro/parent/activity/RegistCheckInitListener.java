/*
 * Handles the reply to the check of whether a login name is already initialized during
 * registration. onStart shows the checking indicator, and onSuccess reads userId and userInit from
 * responseData. userInit 1 shows an "account exists" warning, and one second later
 * CheckInitRedirect saves the name and closes RegistActivity. Any other value passes userId and
 * the name on to verification.
 */
package com.jalvitro.parent.activity;

import android.widget.Toast;

import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.api.AppErrorLogApi;
import com.jalvitro.parent.api.UserInitApi;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.LogUtil;

import org.json.JSONObject;

/**
 * 接口：检测用户是否初始化
 */
class RegistCheckInitListener implements UserInitApi.UserInitCallback {
	private final String loginName;
	final RegistActivity activity;

	RegistCheckInitListener(RegistActivity activity, String loginName) {
		this.activity = activity;
		this.loginName = loginName;
	}

	@Override
	public void onStart() {
		activity.showChecking();
	}

	@Override
	public void onSuccess(String response) {
		try {

			JSONObject jonS = new JSONObject(response);
			int responseStatus = jonS
					.optInt("responseStatus");
			if (responseStatus == ApiClient.ERRORCODE_SUCCESS) {
				JSONObject jsonObject = jonS.optJSONObject("responseData");
				if (jsonObject != null && !jsonObject.equals("")) {
					int userId = jsonObject.optInt("userId");
					int userInit = jsonObject.optInt("userInit");
					// userInit=1 表示该账号已存在
					if (userInit == 1) {
						activity.registManager.showWarning(
								activity.warningLayout, activity.warningText,
								"该账号已经存在，请直接登录或找回密码");
						// Handler() binds to the calling thread's Looper, so this code must run on
						// a thread that has one.
						CheckInitHandler handler = new CheckInitHandler(this);
						handler.postDelayed(
								new CheckInitRedirect(this, loginName), 1000);
					} else {
						activity.goToVerification(userId, loginName);
					}
				}
			} else {
				// Server errors are shown as a long toast only when a responseError object is
				// present; its errorMsg is the text.
				JSONObject jonErr = jonS.optJSONObject("responseError");
				if (jonErr != null) {
					Toast.makeText(activity.context,
							jonErr.optString("errorMsg"), Toast.LENGTH_LONG)
							.show();
				}

			}
		} catch (Exception e) {
			LogUtil.log(getClass(), "获取验证码-异常：" + e.getMessage());
			if (e != null) {
				new AppErrorLogApi(activity.getApplicationContext()).logError(
						getClass().getName(),
						"checkInit(final String loginName)", e.getMessage(),
						new AndroidUtil().getNetworkOperatorName(activity.context),
						"P0101：检测用户是否初始化（注册接口1）");
			}

		} finally {
			// This runs after every path, including exceptions, so the indicator is hidden and the
			// register button is usable again.
			activity.hideChecking();
			activity.registButton.setEnabled(true);
		}

	}

	@Override
	public void onFinish() {
		activity.registButton.setEnabled(true);
	}
}
