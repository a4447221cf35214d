/*
 * RequestTask callback that issues an HttpHelper GET whose query string is built once in the
 * constructor. No network is reported as onFailure, and results go to onSuccess.
 */
package com.jalvitro.parent.api;

import com.jalvitro.parent.task.HttpHelper;
import com.jalvitro.parent.task.RequestTask;

class RandomNumberRequest implements RequestTask.RequestCallback {
	final RandomNumberRequester api;
	private final RandomNumberRequester.RandomNumberCallback callback;
	String url;

	RandomNumberRequest(RandomNumberRequester api, String loginName, int currentTime,
			String newPhonenumber, String type, String signMD5,
			RandomNumberRequester.RandomNumberCallback callback) {
		this.api = api;
		this.callback = callback;
		// Values are joined into the query as plain text, so loginName "ab" and currentTime 100
		// give a query starting "?loginName=ab&currentTime=100".
		url = "?loginName=" + loginName + "&currentTime=" + currentTime
				+ "&newPhonenumber=" + newPhonenumber + "&type=" + type
				+ "&signature=" + signMD5;
	}


	@Override
	public void onStart() {
	}


	@Override
	public String getUrl() {
		HttpHelper httpHelper = new HttpHelper(api.context);
		return httpHelper.get("http://www.schoolnotes.example/bjweb/systemuser/getUserRandomNumber" + url);
	}


	@Override
	public void onNoNetwork() {
		callback.onFailure();
	}


	@Override
	public void onResult(String s) {
		callback.onSuccess(s);
	}
}
