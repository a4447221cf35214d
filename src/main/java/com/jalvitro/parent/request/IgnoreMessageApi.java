package com.jalvitro.parent.request;

import android.content.Context;

import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.task.ApiEndpoints;

import java.util.Map;
import java.util.TreeMap;

/**
 * 忽略消息中的附件（不再提醒下载）
 */
public class IgnoreMessageApi {

	private final Context context;

	public IgnoreMessageApi(Context context) {
		this.context = context;
	}

	public void ignoreMessage(String token, int time, String messageType, String noteId, String commentId,
			String studentId, final IgnoreCallback callback) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("token", token);
		params.put("applyTime", time + "");
		params.put("messageType", messageType);
		params.put("noteId", noteId);
		params.put("commentId", commentId);
		params.put("studentId", studentId);
		new ApiClient(context).send(ApiEndpoints.BASE_URL, "message/ignoreFile", ApiClient.withUser(context, params), new ApiClient.Listener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onResult(String response) {
				callback.onResponse(response);
				callback.onComplete();
			}

			@Override
			public void onNoNetwork() {
				callback.onNoNetwork();
			}
		});
	}

	public interface IgnoreCallback {
		void onResponse(String response);

		void onComplete();

		void onNoNetwork();
	}
}
