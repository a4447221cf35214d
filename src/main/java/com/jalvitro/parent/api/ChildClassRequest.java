/*
 * Signs the user id and login name for the child-class lookup and starts a ChildClassTask with the
 * resulting GET query.
 */
package com.jalvitro.parent.api;

import android.content.Context;

import com.jalvitro.parent.task.RequestTask;
import com.jalvitro.parent.util.SignUtil;

import java.util.Map;
import java.util.TreeMap;

public class ChildClassRequest {
	Context context;

	public interface ChildClassCallback {
		void onFinish();
		void onResponse(String result);
		void onFailure();
	}

	public ChildClassRequest(Context context) {
		this.context = context;
	}

	public void requestChildClass(int userId, String loginName, ChildClassCallback callback) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("loginName", loginName);
		params.put("userId", userId + "");
		// Signed under child/getChildClass, the same path ChildClassTask requests; the query
		// carries the same two values plus the signature.
		String extra = SignUtil.signParams(params, "child/getChildClass");
		String query = "?loginName=" + loginName + "&userId=" + userId + "&signature=" + extra;
		RequestTask task = new RequestTask(context, new ChildClassTask(this, callback, query));
		task.start();
	}
}
