package com.jalvitro.parent.api;

import android.content.Context;

import com.jalvitro.parent.task.ApiEndpoints;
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
		Map<String, String> params = new TreeMap<String, String>();
		params.put("version", version);
		params.put("uuid", deviceId);
		params.put("applyTime", applyTime + "");
		params.put("advertisementId", advertisementId);
		final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		pairs.add(new BasicNameValuePair("signature", SignUtil.signParams(params, PATH)));
		new RequestTask(context, new RequestTask.RequestCallback() {
			@Override
			public String getUrl() {
				return new HttpHelper(context).postForm(ApiEndpoints.BASE_URL + PATH, pairs);
			}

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
		}).start();
	}
}
