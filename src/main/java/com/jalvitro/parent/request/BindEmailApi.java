package com.jalvitro.parent.request;

import android.content.Context;

import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.task.ApiEndpoints;

import java.util.Map;
import java.util.TreeMap;

/**
 * 为登录用户绑定邮箱
 */
public class BindEmailApi {

	private final Context context;

	public BindEmailApi(Context context) {
		this.context = context;
	}

	public void bindEmail(String code, int time, String token, String email, BindEmailCallback callback) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("code", code);
		params.put("applyTime", time + "");
		params.put("token", token);
		params.put("userMail", email);
		new ApiClient(context).send(ApiEndpoints.BASE_URL, "user/bindEmail", ApiClient.withUser(context, params), callback);
	}

	public interface BindEmailCallback extends ApiClient.Listener {
		void onStart();

		void onNoNetwork();

		void onResult(String result);
	}
}
