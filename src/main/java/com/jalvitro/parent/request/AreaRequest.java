package com.jalvitro.parent.request;

import android.content.Context;

import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.task.ApiEndpoints;

import java.util.Map;
import java.util.TreeMap;

/**
 * 地区列表（按首字母分组）
 */
public class AreaRequest {

	private static final String PATH = "area/getAreas";

	private final Context context;

	public interface Callback {
		void onSuccess(String body);

		void onNetworkError();

		void onFinish();
	}

	public AreaRequest(Context context) {
		this.context = context;
	}

	public void fetchAreas(String token, int applyTime, final Callback callback) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("token", token);
		params.put("applyTime", applyTime + "");
		new ApiClient(context).send(ApiEndpoints.BASE_URL, PATH, params, new ApiClient.Listener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onNoNetwork() {
				callback.onNetworkError();
				callback.onFinish();
			}

			@Override
			public void onResult(String result) {
				callback.onSuccess(result);
				callback.onFinish();
			}
		});
	}
}
