package com.jalvitro.parent.request;

import android.content.Context;

import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.task.ApiEndpoints;

import java.util.Map;
import java.util.TreeMap;

/**
 * 把消息中的一个附件发到登录用户绑定的邮箱
 */
public class SendEmailApi {

	private final Context context;

	public SendEmailApi(Context context) {
		this.context = context;
	}

	public void sendEmail(int studentId, String noteId, String commentId, int fileId, int messageType, String token,
			int time, String appType, final SendEmailCallback callback) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("studentId", studentId + "");
		params.put("noteId", noteId);
		params.put("commentId", commentId);
		params.put("fileId", fileId + "");
		params.put("messageType", messageType + "");
		params.put("token", token);
		params.put("applyTime", time + "");
		params.put("appType", appType);
		new ApiClient(context).send(ApiEndpoints.BASE_URL, "message/sendFileToEmail", ApiClient.withUser(context, params), new ApiClient.Listener() {
			@Override
			public void onStart() {
				callback.onStart();
			}

			@Override
			public void onResult(String response) {
				callback.onResponse(response);
			}

			@Override
			public void onNoNetwork() {
				callback.onNoNetwork();
			}
		});
	}

	public interface SendEmailCallback {
		void onStart();

		void onResponse(String response);

		void onNoNetwork();
	}
}
