/*
 * Posts the delete-comment form for DeleteCommentRequest and forwards RequestTask events to
 * DeleteCommentCallback: start goes to onFinish, no network to onFailure, and the result to
 * onResponse.
 */
package com.jalvitro.parent.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.jalvitro.parent.task.HttpHelper;
import com.jalvitro.parent.task.RequestTask;

class DeleteCommentTask implements RequestTask.RequestCallback {
	private final DeleteCommentRequest.DeleteCommentCallback callback;
	final DeleteCommentRequest request;
	private final int userId;
	private final String loginName;
	private final int commentId;
	/**
	 * Signature produced by SignUtil over userId, loginName and commentId, sent as the signature
	 * field without change.
	 */
	private final String extra;

	DeleteCommentTask(DeleteCommentRequest request, DeleteCommentRequest.DeleteCommentCallback callback, int userId, String loginName, int commentId, String extra) {
		this.request = request;
		this.callback = callback;
		this.userId = userId;
		this.loginName = loginName;
		this.commentId = commentId;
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
	 * Sends the POST itself and returns the String from HttpHelper.postForm; the three value
	 * fields hold the same values, under the same keys, that DeleteCommentRequest signed.
	 */
	@Override
	public String getUrl() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("userId", userId + ""));
		pairs.add(new BasicNameValuePair("loginName", loginName));
		pairs.add(new BasicNameValuePair("commentId", commentId + ""));
		pairs.add(new BasicNameValuePair("signature", extra));
		return new HttpHelper(this.request.context).postForm("http://www.service.example/bjweb/bjcomment/ParentdelComment", pairs);
	}
}
