/*
 * RequestTask callback that posts the initial-password form and relays events to an
 * InitPasswordCallback: onStart and onResult pass through to onStart and onSuccess, and
 * onNoNetwork maps to onFinish.
 */
package com.jalvitro.parent.api;

import com.jalvitro.parent.task.HttpHelper;
import com.jalvitro.parent.task.RequestTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class InitPasswordRequest implements RequestTask.RequestCallback {
	final InitPasswordApi api;
	private final InitPasswordApi.InitPasswordCallback callback;
	private final String newPassword;
	private final String loginName;
	private final int userId;
	private final String jpushParentClientKey;
	private final String signMD5;

	InitPasswordRequest(InitPasswordApi api, InitPasswordApi.InitPasswordCallback callback, String newPassword, String loginName, int userId, String jpushParentClientKey, String signMD5) {
		this.api = api;
		this.callback = callback;
		this.newPassword = newPassword;
		this.loginName = loginName;
		this.userId = userId;
		this.jpushParentClientKey = jpushParentClientKey;
		this.signMD5 = signMD5;
	}


	@Override
	public void onStart() {
		callback.onStart();
	}


	@Override
	public String getUrl() {
		// The form holds the three signed values, jpushParentClientKey and the signature made in
		// InitPasswordApi; a value changed here and not in the signing map would no longer match
		// its signature.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("initPassword", newPassword));
		params.add(new BasicNameValuePair("loginName", loginName));
		// userId goes out as text, so 1205 is posted as "1205", the same form in which it was
		// signed.
		params.add(new BasicNameValuePair("userId", userId + ""));
		params.add(new BasicNameValuePair("jpushParentClientKey",
				jpushParentClientKey));
		params.add(new BasicNameValuePair("signature", signMD5));
		// HttpHelper needs a Context, which it takes from the owning InitPasswordApi.
		HttpHelper httpHelper = new HttpHelper(api.context);
		return httpHelper.postForm("http://www.schoolnotes.example/bjweb/user/initPassword",
				params);
	}


	@Override
	public void onNoNetwork() {
		callback.onFinish();
	}


	@Override
	public void onResult(String s) {
		callback.onSuccess(s);
	}
}
