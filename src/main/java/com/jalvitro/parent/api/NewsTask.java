/*
 * Posts the news request for NewsRequest and forwards RequestTask events to NewsCallback: start
 * goes to onFinish, no network to onFailure, and the result to onResponse.
 */
package com.jalvitro.parent.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.jalvitro.parent.task.HttpHelper;
import com.jalvitro.parent.task.RequestTask;

class NewsTask implements RequestTask.RequestCallback {
	private final NewsRequest.NewsCallback callback;
	final NewsRequest request;
	private final String loginName;
	private final int userId;
	private final String extra;

	NewsTask(NewsRequest request, NewsRequest.NewsCallback callback, String loginName, int userId, String extra) {
		this.request = request;
		this.callback = callback;
		this.loginName = loginName;
		this.userId = userId;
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
	 * Builds the form from the stored values and the signature, sends it with HttpHelper.postForm
	 * and returns that call's String. The field names match the keys signed in NewsRequest, so
	 * renaming one here alone would send it under a key the signature was not computed with.
	 */
	@Override
	public String getUrl() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("loginName", loginName));
		pairs.add(new BasicNameValuePair("userId", userId + ""));
		pairs.add(new BasicNameValuePair("signature", extra));
		return new HttpHelper(request.context).postForm("http://www.service.example/bjweb/news/getNews", pairs);
	}
}
