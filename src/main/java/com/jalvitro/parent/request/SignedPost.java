package com.jalvitro.parent.request;

import android.content.Context;

import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.task.ApiEndpoints;
import com.jalvitro.parent.task.HttpHelper;
import com.jalvitro.parent.task.RequestTask;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.SignUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * request 包各接口共用：带上登录用户（userId、loginName），签名后向 ApiEndpoints.BASE_URL + path 提交表单
 */
class SignedPost {

	static void post(final Context context, String path, Map<String, String> fields, final Listener callback) {
		final Map<String, String> params = new TreeMap<String, String>(fields);
		params.put("userId", ConfigPrefs.getInt(context, PrefKeys.USER_ID, 0) + "");
		params.put("loginName", ConfigPrefs.getString(context, PrefKeys.LOGIN_NAME, ""));
		final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		pairs.add(new BasicNameValuePair("signature", SignUtil.signParams(params, path)));
		final String url = ApiEndpoints.BASE_URL + path;
		new RequestTask(context, new RequestTask.RequestCallback() {
			@Override
			public String getUrl() {
				return new HttpHelper(context).postForm(url, pairs);
			}

			@Override
			public void onStart() {
				callback.onStart();
			}

			@Override
			public void onResult(String response) {
				callback.onResult(response);
			}

			@Override
			public void onNoNetwork() {
				callback.onNoNetwork();
			}
		}).start();
	}

	/** onStart 请求前，onResult 返回内容，onNoNetwork 没有网络 */
	interface Listener {
		void onStart();

		void onResult(String response);

		void onNoNetwork();
	}
}
