package com.jalvitro.parent.c;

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
		Map<String, String> params = new TreeMap<String, String>();
		params.put("version", currentVersion);
		params.put("uuid", deviceId);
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
		}).start();
	}
}
