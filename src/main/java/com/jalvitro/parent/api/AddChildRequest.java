/*
 * Adds a child to a class. It reads the stored user id and login name, signs all ten parameters
 * with SignUtil, encodes them into a GET query, and hands that query to an AddChildTask run by a
 * RequestTask. Results reach the caller only through AddChildCallback.
 */
package com.jalvitro.parent.api;

import android.content.Context;
import android.net.Uri;

import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.task.RequestTask;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.SignUtil;

import java.util.Map;
import java.util.TreeMap;

public class AddChildRequest {
	/**
	 * Read by AddChildTask, which builds its HttpHelper from it.
	 */
	Context context;

	public interface AddChildCallback {
		void onFinish();
		void onResponse(String result);
		void onFailure();
	}

	public AddChildRequest(Context context) {
		this.context = context;
	}

	public void requestAddChild(String classNumber, String childName, int studentId, String applyType, String systemVersion, int applyTime, String guardianStatu,
			String studentCode, AddChildCallback callback) {
		// Falls back to 0 and an empty login name when nothing is stored, and those fallback
		// values are then both signed and sent.
		int userId = ConfigPrefs.getInt(this.context, PrefKeys.USER_ID, 0);
		String loginName = ConfigPrefs.getString(this.context, PrefKeys.LOGIN_NAME, "");
		Map<String, String> params = new TreeMap<String, String>();
		params.put("userId", userId + "");
		params.put("loginName", loginName);
		params.put("classNumber", classNumber);
		params.put("childName", childName);
		params.put("studentId", studentId + "");
		params.put("applyType", applyType);
		params.put("systemVersion", systemVersion);
		params.put("applyTime", applyTime + "");
		params.put("guardianStatu", guardianStatu);
		params.put("studentCode", studentCode);
		// The path argument matches the suffix of the URL in AddChildTask, and the TreeMap hands
		// the entries to signParams sorted by key, whatever order they were put in.
		String extra = SignUtil.signParams(params, "child/addChildToClass");

		// Every string value, including the signature, goes through Uri.encode so characters such
		// as & or = cannot split a parameter, while the ints are appended as they are.
		String query = "?userId=" + userId + "&loginName=" + Uri.encode(loginName) + "&classNumber=" + Uri.encode(classNumber) + "&childName=" + Uri.encode(childName) + "&studentId="
				+ studentId + "&applyType=" + Uri.encode(applyType) + "&systemVersion=" + Uri.encode(systemVersion) + "&applyTime=" + applyTime + "&guardianStatu="
				+ Uri.encode(guardianStatu) + "&studentCode=" + Uri.encode(studentCode) + "&signature=" + Uri.encode(extra);
		RequestTask task = new RequestTask(context, new AddChildTask(this, callback, query));
		task.start();
	}
}
