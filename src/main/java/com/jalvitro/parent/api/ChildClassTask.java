/*
 * Forwards RequestTask events to ChildClassCallback: start goes to onFinish, no network to
 * onFailure, and the result to onResponse.
 */
package com.jalvitro.parent.api;

import com.jalvitro.parent.task.HttpHelper;
import com.jalvitro.parent.task.RequestTask;

class ChildClassTask implements RequestTask.RequestCallback {

	final ChildClassRequest request;
	private final ChildClassRequest.ChildClassCallback callback;
	private final String query;

	ChildClassTask(ChildClassRequest request, ChildClassRequest.ChildClassCallback callback, String query) {
		this.request = request;
		this.callback = callback;
		this.query = query;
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
	 * Issues the GET with the query built by ChildClassRequest and returns the String from
	 * HttpHelper.get.
	 */
	@Override
	public String getUrl() {
		return new HttpHelper(request.context)
				.get("http://www.service.example/bjweb/child/getChildClass" + query);
	}
}
