/*
 * RequestTask callback for logout. getUrl posts userId, loginName, clientKey, the app and device
 * fields, systemName "android", keyType and the signature as a form through HttpHelper, and
 * returns postForm's string. onStart and onResult pass through to the LogoutCallback, and
 * onNoNetwork reports onFinish.
 */
package com.jalvitro.parent.api;

import com.jalvitro.parent.task.HttpHelper;
import com.jalvitro.parent.task.RequestTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class LogoutRequest implements RequestTask.RequestCallback {
	final LogoutApi api;
	private final LogoutApi.LogoutCallback callback;
	private final int userId;
	private final String loginName;
	private final String clientKey;
	private final String appType;
	private final String uuid;
	private final String systemVersion;
	private final String appVersion;
	private final String ip;
	private final String address;
	private final int keyType;

	/**
	 * Covers userId, loginName and clientKey only, as built in LogoutApi; appType through keyType
	 * travel unsigned.
	 */
	private final String signMD5;
	LogoutRequest(LogoutApi api, LogoutApi.LogoutCallback callback, int userId, String loginName, String clientKey, String appType, String uuid, String systemVersion, String appVersion, String ip, String address, int keyType, String signMD5) {
		this.api = api;
		this.callback = callback;
		this.userId = userId;
		this.loginName = loginName;
		this.clientKey = clientKey;
		this.appType = appType;
		this.uuid = uuid;
		this.systemVersion = systemVersion;
		this.appVersion = appVersion;
		this.ip = ip;
		this.address = address;
		this.keyType = keyType;
		this.signMD5 = signMD5;
	}


	@Override
	public void onStart() {
		callback.onStart();
	}


	@Override
	public String getUrl() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// userId is turned into text the same way it was for signing, so 1205 is both signed and
		// sent as "1205".
		params.add(new BasicNameValuePair("userId", userId + ""));
		params.add(new BasicNameValuePair("loginName", this.loginName));
		params.add(new BasicNameValuePair("clientKey", this.clientKey));
		params.add(new BasicNameValuePair("appType", this.appType));
		params.add(new BasicNameValuePair("uuid", this.uuid));
		params.add(new BasicNameValuePair("systemName", "android"));
		params.add(new BasicNameValuePair("systemVersion", this.systemVersion));
		params.add(new BasicNameValuePair("appVersion", this.appVersion));
		params.add(new BasicNameValuePair("ip", this.ip));
		params.add(new BasicNameValuePair("address", this.address));
		params.add(new BasicNameValuePair("keyType", this.keyType + ""));
		params.add(new BasicNameValuePair("signature", this.signMD5));
		// HttpHelper takes its Context from the owning LogoutApi, so that api's context has to be
		// valid when the task runs.
		HttpHelper httpHelper = new HttpHelper(api.context);
		return httpHelper.postForm("http://www.schoolnotes.example/bjweb/user/logout", params);
	}


	@Override
	public void onNoNetwork() {
		this.callback.onFinish();
	}


	@Override
	public void onResult(String s) {
		this.callback.onSuccess(s);
	}
}
