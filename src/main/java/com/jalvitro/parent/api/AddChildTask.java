/*
 * Adapts AddChildCallback to RequestTask.RequestCallback: a start is reported as onFinish, no
 * network as onFailure, and the result string as onResponse.
 */
package com.jalvitro.parent.api;

import com.jalvitro.parent.task.HttpHelper;
import com.jalvitro.parent.task.RequestTask;

class AddChildTask implements RequestTask.RequestCallback {
	private final AddChildRequest.AddChildCallback callback;
	final AddChildRequest request;
	private final String query;

	AddChildTask(AddChildRequest request, AddChildRequest.AddChildCallback callback, String query) {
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
	 * Performs the GET itself by appending the prepared query to the endpoint, and returns the
	 * String that HttpHelper.get gives back.
	 */
	@Override
	public String getUrl() {
		return new HttpHelper(request.context)
				.get("http://www.service.example/bjweb/child/addChildToClass" + query);
	}
}
