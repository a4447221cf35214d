/*
 * Sends the exit-class form for ExitClassRequest and relays RequestTask events to
 * ExitClassCallback, mapping start to onFinish, no network to onFailure and the result to
 * onResponse. It keeps every signed value in its own field because the form is built only when
 * getUrl runs.
 */
package com.jalvitro.parent.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.jalvitro.parent.task.HttpHelper;
import com.jalvitro.parent.task.RequestTask;

class ExitClassTask implements RequestTask.RequestCallback {
	private final ExitClassRequest.ExitClassCallback callback;
	final ExitClassRequest request;
	private final int userId;
	private final String loginName;
	private final int childId;
	private final String childName;
	private final String classNumber;
	private final String systemVersion;
	private final int applyTime;
	private final String extra;

	/**
	 * Takes loginName before childId, the reverse of requestExitClass's own parameters. Those two
	 * differ in type, but childName, classNumber and systemVersion are all Strings, so swapping
	 * any of them would still compile yet post values under keys other than the ones they were
	 * signed with.
	 */
	ExitClassTask(ExitClassRequest request, ExitClassRequest.ExitClassCallback callback, int userId, String loginName, int childId, String childName,
			String classNumber, String systemVersion, int applyTime, String extra) {
		this.request = request;
		this.callback = callback;
		this.userId = userId;
		this.loginName = loginName;
		this.childId = childId;
		this.childName = childName;
		this.classNumber = classNumber;
		this.systemVersion = systemVersion;
		this.applyTime = applyTime;
		this.extra = extra;
	}

	@Override
	public void onStart() {
		callback.onFinish();
	}

	@Override
	public void onNoNetwork() {
		callback.onFailure();
	}

	@Override
	public void onResult(String result) {
		callback.onResponse(result);
	}

	/**
	 * Posts each value under the key it was signed with in ExitClassRequest, plus the signature,
	 * and returns the String from HttpHelper.postForm.
	 */
	@Override
	public String getUrl() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("userId", userId + ""));
		pairs.add(new BasicNameValuePair("loginName", loginName));
		pairs.add(new BasicNameValuePair("childId", childId + ""));
		pairs.add(new BasicNameValuePair("childName", childName));
		pairs.add(new BasicNameValuePair("classNumber", classNumber));
		pairs.add(new BasicNameValuePair("systemVersion", systemVersion));
		pairs.add(new BasicNameValuePair("applyTime", applyTime + ""));
		pairs.add(new BasicNameValuePair("signature", extra));
		return new HttpHelper(request.context).postForm("http://www.service.example/bjweb/child/userExitClass", pairs);
	}
}
