package com.jalvitro.parent.request;

import android.content.Context;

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

	public void bindEmail(String code, int time, String token, String email, final BindEmailCallback callback) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("code", code);
		params.put("applyTime", time + "");
		params.put("token", token);
		params.put("userMail", email);
		SignedPost.post(context, "user/bindEmail", params, new SignedPost.Listener() {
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

	public interface BindEmailCallback {
		void onStart();

		void onNoNetwork();

		void onResult(String result);
	}
}
