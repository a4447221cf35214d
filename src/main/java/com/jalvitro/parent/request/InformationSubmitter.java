package com.jalvitro.parent.request;

import android.content.Context;

import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.task.ApiEndpoints;

import java.util.Map;
import java.util.TreeMap;

/**
 * 提交信息收集的填写内容（informations 为 "id~&~内容~#~id~&~内容…"）
 */
public class InformationSubmitter {

	private final Context context;

	public InformationSubmitter(Context context) {
		this.context = context;
	}

	public void submit(int noteId, int classId, int studentId, String informations, String deviceId, int time,
			final InformationSubmitCallback callback) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("noteId", noteId + "");
		params.put("classId", classId + "");
		params.put("studentId", studentId + "");
		params.put("informations", informations);
		params.put("uuid", deviceId);
		params.put("applyTime", time + "");
		new ApiClient(context).send(ApiEndpoints.BASE_URL, "information/submitInformation", ApiClient.withUser(context, params), new ApiClient.Listener() {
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
				callback.onError();
			}
		});
	}

	public interface InformationSubmitCallback {
		void onStart();

		void onResponse(String response);

		void onError();
	}
}
