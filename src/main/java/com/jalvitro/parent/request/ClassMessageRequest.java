package com.jalvitro.parent.request;

import android.content.Context;

import com.jalvitro.parent.api.ApiClient;

import java.util.Map;
import java.util.TreeMap;

/**
 * 班级私信列表：班级每位老师一条，带未读数、签字状态和最后一条私信的时间
 */
public class ClassMessageRequest {

	private final Context context;

	public ClassMessageRequest(Context context) {
		this.context = context;
	}

	public void getChatList(int userId, String token, int classId, int studentId, int applyTime,
			String systemVersion, final RequestCallback callback) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("userId", userId + "");
		params.put("token", token);
		params.put("classId", classId + "");
		params.put("studentId", studentId + "");
		params.put("applyTime", applyTime + "");
		params.put("systemVersion", systemVersion);
		new ApiClient(context).send("http://www.schoolnotes.example/bjweb/", "bjcomment/getClassChatList", params, new ApiClient.Listener() {
			@Override
			public void onStart() {
				callback.onStart();
			}

			@Override
			public void onResult(String result) {
				callback.onSuccess(result);
			}

			@Override
			public void onNoNetwork() {
				callback.onError();
			}
		});
	}

	public interface RequestCallback {
		void onStart();

		void onError();

		void onSuccess(String data);
	}
}
