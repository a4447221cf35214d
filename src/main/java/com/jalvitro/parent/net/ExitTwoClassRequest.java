/*
 * Sends one exit request to child/userExitTwoClass with device id, apply time, class, group and
 * student ids, plus whatever ApiClient.withUser adds. It maps ApiClient's listener onto
 * TwoClassExitCallback, passing the raw reply to onSuccess whatever its status, so the caller must
 * check the status inside it.
 */
package com.jalvitro.parent.net;

import android.content.Context;

import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.task.ApiEndpoints;

import java.util.Map;
import java.util.TreeMap;

/**
 * 退出班级（按组加入的班级，classType 不是 "1"）
 */
public class ExitTwoClassRequest {

	private static final String PATH = "child/userExitTwoClass";

	private final Context context;

	public interface TwoClassExitCallback {
		void onNetworkError();

		void onSuccess(String reason);

		void onStart();
	}

	public ExitTwoClassRequest(Context context) {
		this.context = context;
	}

	public void request(String deviceId, int applyTime, String twoClassId, String groupId, String studentId,
			final TwoClassExitCallback callback) {
		// A TreeMap keeps the parameters sorted by key before withUser adds to them.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("deviceId", deviceId);
		// applyTime is sent as decimal text.
		params.put("applyTime", applyTime + "");
		params.put("twoClassId", twoClassId);
		params.put("groupId", groupId);
		params.put("studentId", studentId);
		new ApiClient(context).send(ApiEndpoints.BASE_URL, PATH, ApiClient.withUser(context, params), new ApiClient.Listener() {
			@Override
			public void onStart() {
				callback.onStart();
			}

			@Override
			public void onNoNetwork() {
				// Only onNoNetwork maps to onNetworkError; every other outcome reaches onSuccess.
				callback.onNetworkError();
			}

			@Override
			public void onResult(String result) {
				callback.onSuccess(result);
			}
		});
	}
}
