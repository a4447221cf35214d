package com.jalvitro.parent.request;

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
			public void onNoNetwork() {
				callback.onNetworkError();
				callback.onFinish();
			}

			@Override
			public void onResult(String result) {
				callback.onSuccess(result);
				callback.onFinish();
			}
		}).start();
	}
}
