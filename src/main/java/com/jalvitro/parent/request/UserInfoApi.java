package com.jalvitro.parent.request;

import android.content.Context;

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

	public void getUserInfo(String token, int time, final UserInfoCallback callback) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("token", token);
		params.put("applyTime", time + "");
		SignedPost.post(context, "user/getUserInfo", params, new SignedPost.Listener() {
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
		});
	}

	public interface UserInfoCallback {
		void onStart();

		void onNoNetwork();

		void onResult(String result);
	}
}
