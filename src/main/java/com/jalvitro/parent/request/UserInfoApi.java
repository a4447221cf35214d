package com.jalvitro.parent.request;

import android.content.Context;

import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.task.ApiEndpoints;

import java.util.Map;
import java.util.TreeMap;

/**
 * 取登录用户的资料（responseData.userMail 为绑定的邮箱）
 */
public class UserInfoApi {

	private final Context context;

	public UserInfoApi(Context context) {
		this.context = context;
	}

	public void getUserInfo(String token, int time, UserInfoCallback callback) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("token", token);
		params.put("applyTime", time + "");
		new ApiClient(context).send(ApiEndpoints.BASE_URL, "user/getUserInfo", ApiClient.withUser(context, params), callback);
	}

	public interface UserInfoCallback extends ApiClient.Listener {
		void onStart();

		void onNoNetwork();

		void onResult(String result);
	}
}
