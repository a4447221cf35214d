/*
 * Posts the RedNum form for RedNumRequest and forwards RequestTask events to RedNumCallback: start
 * goes to onFinish, no network to onFailure, and the result to onResponse.
 */
package com.jalvitro.parent.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.jalvitro.parent.task.HttpHelper;
import com.jalvitro.parent.task.RequestTask;

class RedNumTask implements RequestTask.RequestCallback {
	final RedNumRequest request;
	private final RedNumRequest.RedNumCallback callback;
	private final int userId;
	private final String loginName;
	private final int applyTime;
	private final String systemVersion;
	/**
	 * Signature computed by RedNumRequest over the four value fields above.
	 */
	private final String extra;

	RedNumTask(RedNumRequest request, RedNumRequest.RedNumCallback callback, int userId, String loginName, int applyTime, String systemVersion, String extra) {
		this.request = request;
		this.callback = callback;
		this.userId = userId;
		this.loginName = loginName;
		this.applyTime = applyTime;
		this.systemVersion = systemVersion;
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
	 * Posts userId, loginName, applyTime and systemVersion under the keys they were signed with,
	 * plus the signature, and returns the String from HttpHelper.postForm. The unary plus before
	 * userId leaves the number unchanged.
	 */
	@Override
	public String getUrl() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("userId", +userId + ""));
		pairs.add(new BasicNameValuePair("loginName", loginName));
		pairs.add(new BasicNameValuePair("applyTime", applyTime + ""));
		pairs.add(new BasicNameValuePair("systemVersion", systemVersion));
		pairs.add(new BasicNameValuePair("signature", extra));
		return new HttpHelper(request.context).postForm("http://www.service.example/bjweb/message/getUserRedNum", pairs);
	}
}
