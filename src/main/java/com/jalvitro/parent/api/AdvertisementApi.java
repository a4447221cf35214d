/*
 * Requests the detail of one advertisement by id through ApiClient.send and passes the raw reply
 * to the caller.
 */
package com.jalvitro.parent.api;

import android.content.Context;

import com.jalvitro.parent.task.ApiEndpoints;

import java.util.Map;
import java.util.TreeMap;

/**
 * 课程（广告）详情，返回 responseData.advertisementJson
 */
public class AdvertisementApi {
	private static final String PATH = "advertisement/getAdvertisementDetail";
	private final Context context;

	public interface AdvertisementCallback {
		void onNoNetwork();

		void onSuccess(String result);

		void onFinish();
	}

	public AdvertisementApi(Context context) {
		this.context = context;
	}

	public void getAdvertisementDetail(String version, String deviceId, int applyTime, String advertisementId,
			final AdvertisementCallback callback) {
		// TreeMap keeps the form fields sorted by key when ApiClient.sign turns them into pairs.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("version", version);
		params.put("uuid", deviceId);
		// applyTime is sent as its decimal string, so 0 becomes "0".
		params.put("applyTime", applyTime + "");
		params.put("advertisementId", advertisementId);
		new ApiClient(context).send(ApiEndpoints.BASE_URL, PATH, params, new ApiClient.Listener() {
			// Each outcome ends with exactly one onFinish, after onSuccess or onNoNetwork. Nothing
			// is reported before the request starts.
			@Override
			public void onStart() {
			}

			@Override
			public void onResult(String result) {
				callback.onSuccess(result);
				callback.onFinish();
			}

			@Override
			public void onNoNetwork() {
				callback.onNoNetwork();
				callback.onFinish();
			}
		});
	}
}
