/*
 * Asks message/getisReadMessageUser for a message's read status. It stamps the call with the
 * current time in seconds, adds the stored user id and login name, signs seven values and starts a
 * ReadStatusTask with the GET query.
 */
package com.jalvitro.parent.api;

import android.content.Context;

import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.task.RequestTask;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.SignUtil;

import java.util.Map;
import java.util.TreeMap;

public class ReadStatusRequest {
	Context context;

	public interface ReadStatusCallback {
		void onFinish();
		void onResponse(String result);
		void onFailure();
	}

	public ReadStatusRequest(Context context) {
		this.context = context;
	}

	public void requestReadStatus(int childId, int classId, int sendTime, String systemVersion, ReadStatusCallback callback) {
		// Integer division turns milliseconds into whole seconds and drops the rest, so 5999 ms
		// gives 5; the cast to int keeps the low 32 bits of the long.
		int applyTime = (int) (System.currentTimeMillis() / 1000);
		// Defaults of 0 and an empty name apply when nothing is stored, and those defaults are
		// signed and sent as they are.
		int userId = ConfigPrefs.getInt(this.context, PrefKeys.USER_ID, 0);
		String loginName = ConfigPrefs.getString(this.context, PrefKeys.LOGIN_NAME, "");
		Map<String, String> params = new TreeMap<String, String>();
		params.put("applyTime", applyTime + "");
		params.put("childId", childId + "");
		params.put("classId", classId + "");
		params.put("loginName", loginName);
		params.put("sendTime", sendTime + "");
		params.put("systemVersion", systemVersion);
		params.put("userId", userId + "");
		String extra = SignUtil.signParams(params, "message/getisReadMessageUser");
		String query = "?loginName=" + loginName + "&userId=" + userId + "&applyTime=" + applyTime + "&sendTime="
				+ sendTime + "&classId=" + classId + "&childId=" + childId + "&systemVersion=" + systemVersion + "&signature=" + extra;
		RequestTask task = new RequestTask(context, new ReadStatusTask(this, callback, query));
		task.start();
	}
}
