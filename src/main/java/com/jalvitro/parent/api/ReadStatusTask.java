/*
 * Forwards RequestTask events to ReadStatusCallback: start goes to onFinish, no network to
 * onFailure, and the result to onResponse.
 */
package com.jalvitro.parent.api;

import com.jalvitro.parent.task.HttpHelper;
import com.jalvitro.parent.task.RequestTask;

class ReadStatusTask implements RequestTask.RequestCallback {
	final ReadStatusRequest request;
	private final ReadStatusRequest.ReadStatusCallback callback;
	private final String query;

	ReadStatusTask(ReadStatusRequest request, ReadStatusRequest.ReadStatusCallback callback, String query) {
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
	 * Issues the GET against message/getisReadMessageUser with the prepared query and returns the
	 * String from HttpHelper.get.
	 */
	@Override
	public String getUrl() {
		return new HttpHelper(this.request.context)
				.get("http://www.service.example/bjweb/message/getisReadMessageUser" + query);
	}
}
