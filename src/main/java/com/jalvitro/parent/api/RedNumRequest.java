/*
 * Calls message/getUserRedNum. It reads the stored user id and login name, signs them together
 * with applyTime and systemVersion, and starts a RedNumTask that posts the same values with the
 * signature.
 */
package com.jalvitro.parent.api;

import android.content.Context;

import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.task.RequestTask;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.SignUtil;

import java.util.Map;
import java.util.TreeMap;

public class RedNumRequest {
	Context context;

	public interface RedNumCallback {
		void onFinish();
		void onResponse(String result);
		void onFailure();
	}

	public RedNumRequest(Context context) {
		this.context = context;
	}

	public void requestRedNum(int applyTime, String systemVersion, RedNumCallback callback) {
		// Unset preferences fall back to 0 and an empty name; those values are signed and posted
		// as they are.
		int userId = ConfigPrefs.getInt(this.context, PrefKeys.USER_ID, 0);
		String loginName = ConfigPrefs.getString(this.context, PrefKeys.LOGIN_NAME, "");
		Map<String, String> params = new TreeMap<String, String>();
		params.put("userId", userId + "");
		params.put("loginName", loginName);
		params.put("applyTime", applyTime + "");
		params.put("systemVersion", systemVersion);
		String extra = SignUtil.signParams(params, "message/getUserRedNum");

		RequestTask task = new RequestTask(context, new RedNumTask(this, callback, userId, loginName, applyTime, systemVersion, extra));
		task.start();
	}
}
