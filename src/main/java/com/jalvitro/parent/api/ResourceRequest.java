/*
 * Sends the course-resource request with the local catalogue version, a device id and an apply
 * time, and passes each of the client's start, result and no-network events straight on to the
 * caller's ResourceCallback.
 */
package com.jalvitro.parent.api;

import android.content.Context;

import com.jalvitro.parent.task.ApiEndpoints;

import java.util.Map;
import java.util.TreeMap;

/**
 * 课程资源目录：本地版本号与服务器相同时返回的 version 为空（用缓存），否则返回全部科目、年级和课程
 */
public class ResourceRequest {
	private static final String PATH = "advertisement/getResources";
	private final Context context;

	public interface ResourceCallback {
		void onStart();

		void onNoNetwork();

		void onSuccess(String result);
	}

	public ResourceRequest(Context context) {
		this.context = context;
	}

	public void fetch(String currentVersion, String deviceId, int applyTime, final ResourceCallback callback) {
		// TreeMap keeps the parameters sorted by key. applyTime is sent as its decimal text, e.g.
		// 0 becomes "0".
		Map<String, String> params = new TreeMap<String, String>();
		params.put("version", currentVersion);
		params.put("uuid", deviceId);
		params.put("applyTime", applyTime + "");
		// Each fetch builds a new ApiClient. The raw result string goes to onSuccess unchanged, so
		// the caller parses it.
		new ApiClient(context).send(ApiEndpoints.BASE_URL, PATH, params, new ApiClient.Listener() {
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
				callback.onNoNetwork();
			}
		});
	}
}
