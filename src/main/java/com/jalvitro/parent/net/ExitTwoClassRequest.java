package com.jalvitro.parent.net;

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
 * 退出班级（按组加入的班级，classType 不是 "1"）
 */
public class ExitTwoClassRequest {

	private static final String PATH = "child/userExitTwoClass";

	private final Context context;

	public interface TwoClassExitCallback {
		void onNetworkError();

		void onSuccess(String reason);

		void onStart();
	}

	public ExitTwoClassRequest(Context context) {
		this.context = context;
	}

	public void request(String deviceId, int applyTime, String twoClassId, String groupId, String studentId,
			final TwoClassExitCallback callback) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("userId", ConfigPrefs.getInt(context, PrefKeys.USER_ID, 0) + "");
		params.put("loginName", ConfigPrefs.getString(context, PrefKeys.LOGIN_NAME, ""));
		params.put("deviceId", deviceId);
		params.put("applyTime", applyTime + "");
		params.put("twoClassId", twoClassId);
		params.put("groupId", groupId);
		params.put("studentId", studentId);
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
			public void onNoNetwork() {
				callback.onNetworkError();
			}

			@Override
			public void onResult(String result) {
				callback.onSuccess(result);
			}
		}).start();
	}
}
