/*
 * Builds a signed request for a user's random number and runs it as a RequestTask, which reports
 * back through RandomNumberCallback. The constructor stores the Context that each RequestTask
 * receives. requestRandomNumber stamps the current time in seconds and signs that time and the
 * login name, then passes everything to a RandomNumberRequest.
 */
package com.jalvitro.parent.api;

import android.content.Context;

import com.jalvitro.parent.task.RequestTask;
import com.jalvitro.parent.util.SignUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * 获取随机数请求封装类
 */
public class RandomNumberRequester {

	Context context;

	public RandomNumberRequester(Context context) {
		this.context = context;
	}


	public interface RandomNumberCallback {
		/**
		 * 开始
		 */
		public void onStart();

		public void onSuccess(String randomNumber);

		public void onFailure();
	}

	public void requestRandomNumber(String loginName, String userType, String appVersion, RandomNumberCallback callback) {
		int currentTime = (int) (System.currentTimeMillis() / 1000);
		// The TreeMap sorts its keys, so currentTime comes before loginName when signed; the same
		// currentTime value also goes into the request.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("currentTime", currentTime + "");
		params.put("loginName", loginName);
		String sign = SignUtil
				.signParams(params, "systemuser/getUserRandomNumber");
		new RequestTask(context, new RandomNumberRequest(this, loginName,
				currentTime, userType, appVersion, sign, callback)).start();
	}
}
