/*
 * RequestTask callback for the callback form of LoginApi.login. It holds every login value plus a
 * signature made from loginName and password. getUrl posts them as a form through HttpHelper and
 * returns what postForm gives back. onStart and onResult pass straight to the LoginCallback, and
 * onNoNetwork reports onFinish.
 */
package com.jalvitro.parent.api;

import com.jalvitro.parent.task.HttpHelper;
import com.jalvitro.parent.task.RequestTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class LoginRequest implements RequestTask.RequestCallback {
	final LoginApi api;
	private final LoginApi.LoginCallback callback;
	private final String loginName;
	private final String password;
	private final String jpushKey;
	private final String appType;
	private final String uuid;
	private final String systemVersion;
	private final String appVersion;
	private final String ip;
	private final String address;
	private final int keyType;
	private final String pushKey;
	/**
	 * Posted under the form name keyType1, not keyType2.
	 */
	private final int keyType2;

	/**
	 * Built by LoginApi over loginName and password only; every other field is sent without it.
	 */
	private final String signature;

	LoginRequest(LoginApi api, LoginApi.LoginCallback callback, String loginName, String password, String jpushKey, String appType, String uuid, String systemVersion, String appVersion, String ip, String address, int keyType, String pushKey, int keyType2, String signature) {
		this.api = api;
		this.callback = callback;
		this.loginName = loginName;
		this.password = password;
		this.jpushKey = jpushKey;
		this.appType = appType;
		this.uuid = uuid;
		this.systemVersion = systemVersion;
		this.appVersion = appVersion;
		this.ip = ip;
		this.address = address;
		this.keyType = keyType;
		this.pushKey = pushKey;
		this.keyType2 = keyType2;
		this.signature = signature;
	}


	@Override
	public void onStart() {
		this.callback.onStart();
	}


	@Override
	public String getUrl() {
		// Fourteen form fields are sent: twelve from the fields above, the fixed systemName
		// "android" and the signature.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("loginName", this.loginName));
		params.add(new BasicNameValuePair("password", this.password));
		params.add(new BasicNameValuePair("jpushParentClientKey", this.jpushKey));
		params.add(new BasicNameValuePair("appType", this.appType));
		params.add(new BasicNameValuePair("uuid", this.uuid));
		params.add(new BasicNameValuePair("systemName", "android"));
		params.add(new BasicNameValuePair("systemVersion", this.systemVersion));
		params.add(new BasicNameValuePair("appVersion", this.appVersion));
		params.add(new BasicNameValuePair("ip", this.ip));
		params.add(new BasicNameValuePair("address", this.address));
		// Ints become text by concatenation, so a keyType of 3 is posted as "3".
		params.add(new BasicNameValuePair("keyType", this.keyType + ""));
		params.add(new BasicNameValuePair("pushKey", this.pushKey));
		params.add(new BasicNameValuePair("keyType1", this.keyType2 + ""));
		params.add(new BasicNameValuePair("signature", this.signature));
		//Send login request
		HttpHelper httpHelper = new HttpHelper(api.context);
		return httpHelper.postForm("http://www.schoolnotes.example/bjweb/user/login", params);
	}


	@Override
	public void onNoNetwork() {
		// With no network the LoginCallback gets onFinish, not onStart or onSuccess.
		this.callback.onFinish();
	}


	@Override
	public void onResult(String s) {
		this.callback.onSuccess(s);
	}
}
