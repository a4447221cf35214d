/*
 * Deletes a parent's comment. It signs user id, login name and comment id under
 * bjcomment/ParentdelComment and passes the raw values and the signature to a DeleteCommentTask,
 * which posts them as a form.
 */
package com.jalvitro.parent.api;

import android.content.Context;

import com.jalvitro.parent.task.RequestTask;
import com.jalvitro.parent.util.SignUtil;

import java.util.Map;
import java.util.TreeMap;

public class DeleteCommentRequest {
	Context context;

	public interface DeleteCommentCallback {
		void onFinish();
		void onResponse(String result);
		void onFailure();
	}

	public DeleteCommentRequest(Context context) {
		this.context = context;
	}

	public void requestDeleteComment(int userId, String loginName, int commentId,
			DeleteCommentCallback callback) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("userId", userId + "");
		params.put("loginName", loginName);
		params.put("commentId", commentId + "");
		String extra = SignUtil.signParams(params, "bjcomment/ParentdelComment");

		// No query string is built here; the task takes the values separately so it can rebuild
		// them as form fields.
		RequestTask task = new RequestTask(context, new DeleteCommentTask(this, callback, userId, loginName, commentId, extra));
		task.start();
	}
}
