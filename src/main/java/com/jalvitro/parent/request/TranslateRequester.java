package com.jalvitro.parent.request;

import android.content.Context;

import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.task.ApiEndpoints;

import java.util.Map;
import java.util.TreeMap;

/**
 * 把消息文字翻译成 language 指定的语言（responseData.strQuery 为译文）
 */
public class TranslateRequester {

	private final Context context;

	public TranslateRequester(Context context) {
		this.context = context;
	}

	public void translate(int userId, String token, String text, String language, int time, int noteId, String appType,
			final TranslateCallback callback) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("token", token);
		params.put("strQuery", text);
		params.put("language", language);
		params.put("applyTime", time + "");
		params.put("noteId", noteId + "");
		params.put("appType", appType);
		new ApiClient(context).send(ApiEndpoints.BASE_URL, "message/translate", ApiClient.withUser(context, params), new ApiClient.Listener() {
			@Override
			public void onStart() {
				callback.onStart();
			}

			@Override
			public void onResult(String response) {
				callback.onSuccess(response);
			}

			@Override
			public void onNoNetwork() {
				callback.onFailure();
			}
		});
	}

	public interface TranslateCallback {
		void onStart();

		void onFailure();

		void onSuccess(String response);
	}
}
