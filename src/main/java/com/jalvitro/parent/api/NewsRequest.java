/*
 * Signs the login name and user id under news/getNews and starts a NewsTask that posts them with
 * the signature.
 */
package com.jalvitro.parent.api;

import android.content.Context;

import com.jalvitro.parent.task.RequestTask;
import com.jalvitro.parent.util.SignUtil;

import java.util.Map;
import java.util.TreeMap;

public class NewsRequest {
	Context context;

	public interface NewsCallback {
		void onFinish();
		void onResponse(String result);
		void onFailure();
	}

	public NewsRequest(Context context) {
		this.context = context;
	}

	public void requestNews(int userId, String loginName, NewsCallback callback) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("loginName", loginName);
		params.put("userId", userId + "");
		String extra = SignUtil.signParams(params, "news/getNews");
		// NewsTask takes loginName before userId, the reverse of this method's parameters.
		RequestTask task = new RequestTask(context, new NewsTask(this, callback, loginName, userId, extra));
		task.start();
	}
}
