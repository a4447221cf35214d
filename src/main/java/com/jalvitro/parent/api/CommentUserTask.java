/*
 * Connects RequestTask to CommentUserCallback and performs the GET against
 * bjcomment/getCommentUser with the query built by CommentUserRequest; onResult passes the result
 * string straight to onResponse.
 */
package com.jalvitro.parent.api;

import com.jalvitro.parent.task.HttpHelper;
import com.jalvitro.parent.task.RequestTask;

class CommentUserTask implements RequestTask.RequestCallback {
	final CommentUserRequest request;
	private final CommentUserRequest.CommentUserCallback callback;
	private final String query;

	CommentUserTask(CommentUserRequest request, CommentUserRequest.CommentUserCallback callback, String query) {
		this.request = request;
		this.callback = callback;
		this.query = query;
	}

	@Override
	public void onStart() {
		callback.onFailure();
	}

	@Override
	public void onNoNetwork() {
		callback.onFinish();
	}

	@Override
	public void onResult(String result) {
		callback.onResponse(result);
	}

	/**
	 * Returns the String from HttpHelper.get for the endpoint with the query appended.
	 */
	@Override
	public String getUrl() {
		return new HttpHelper(this.request.context).get("http://www.service.example/bjweb/bjcomment/getCommentUser" + query);
	}
}
