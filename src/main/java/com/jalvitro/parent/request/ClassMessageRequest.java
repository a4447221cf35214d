package com.jalvitro.parent.request;

import android.content.Context;

import com.jalvitro.parent.task.HttpHelper;
import com.jalvitro.parent.task.RequestTask;
import com.jalvitro.parent.util.SignUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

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
		final Map<String, String> params = new TreeMap<String, String>();
		params.put("userId", userId + "");
		params.put("token", token);
		params.put("classId", classId + "");
		params.put("studentId", studentId + "");
		params.put("applyTime", applyTime + "");
		params.put("systemVersion", systemVersion);
		params.put("signature", SignUtil.signParams(new TreeMap<String, String>(params), "bjcomment/getClassChatList"));
		new RequestTask(context, new RequestTask.RequestCallback() {
			@Override
			public String getUrl() {
				List<NameValuePair> form = new ArrayList<NameValuePair>();
				for (Map.Entry<String, String> e : params.entrySet()) {
					form.add(new BasicNameValuePair(e.getKey(), e.getValue()));
				}
				return new HttpHelper(context).postForm("http://www.schoolnotes.example/bjweb/bjcomment/getClassChatList", form);
			}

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
		}).start();
	}

	public interface RequestCallback {
		void onStart();

		void onError();

		void onSuccess(String data);
	}
}
