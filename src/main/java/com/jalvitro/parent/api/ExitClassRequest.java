/*
 * Removes a child from a class. It signs seven values under child/userExitClass and hands the raw
 * values and the signature to an ExitClassTask, which posts them as a form.
 */
package com.jalvitro.parent.api;

import android.content.Context;

import com.jalvitro.parent.task.RequestTask;
import com.jalvitro.parent.util.SignUtil;

import java.util.Map;
import java.util.TreeMap;

public class ExitClassRequest {
	Context context;

	public interface ExitClassCallback {
		void onFinish();
		void onResponse(String result);
		void onFailure();
	}

	public ExitClassRequest(Context context) {
		this.context = context;
	}

	public void requestExitClass(int userId, int childId, String loginName, String childName, String classNumber,
			String systemVersion, int applyTime, ExitClassCallback callback) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("userId", userId + "");
		params.put("loginName", loginName);
		params.put("childId", childId + "");
		params.put("childName", childName);
		params.put("classNumber", classNumber);
		params.put("systemVersion", systemVersion);
		params.put("applyTime", applyTime + "");
		// The TreeMap orders the keys for signParams, so the put order here is free; the path
		// matches the URL that ExitClassTask posts to.
		String extra = SignUtil.signParams(params, "child/userExitClass");

		RequestTask task = new RequestTask(context, new ExitClassTask(this, callback, userId, loginName, childId, childName, classNumber,
				systemVersion, applyTime, extra));
		task.start();
	}
}
