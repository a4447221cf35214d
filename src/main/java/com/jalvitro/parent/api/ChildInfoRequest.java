/*
 * RequestTask callback for the child information call. getUrl sends every captured value, the
 * fixed systemName "android" and the precomputed signature as a form POST through HttpHelper, and
 * returns the string that postForm gives back. onStart and onResult pass through to the caller's
 * ChildInfoCallback, and onNoNetwork reports onFinish.
 */
package com.jalvitro.parent.api;

import com.jalvitro.parent.task.HttpHelper;
import com.jalvitro.parent.task.RequestTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class ChildInfoRequest implements RequestTask.RequestCallback {
	final ChildInfoApi api;
	private final ChildInfoApi.ChildInfoCallback callback;
	private final String loginName;
	private final int userId;
	private final int applyTime;
	private final String jpushParentClientKey;
	private final String systemVersion;
	private final int keyType;
	private final String pushKey;
	private final int keyType1;
	/**
	 * ChildInfoApi computes this over only five of the values above, and it is sent unchanged as
	 * the signature field.
	 */
	private final String signMD5;

	ChildInfoRequest(ChildInfoApi api, ChildInfoApi.ChildInfoCallback callback, String loginName, int userId, int applyTime, String jpushParentClientKey, String systemVersion, int keyType, String pushKey, int keyType1, String signMD5) {
		this.api = api;
		this.callback = callback;
		this.loginName = loginName;
		this.userId = userId;
		this.applyTime = applyTime;
		this.jpushParentClientKey = jpushParentClientKey;
		this.systemVersion = systemVersion;
		this.keyType = keyType;
		this.pushKey = pushKey;
		this.keyType1 = keyType1;
		this.signMD5 = signMD5;
	}


	@Override
	public void onNoNetwork() {
		// With no network the caller gets onFinish; this class calls neither onStart nor onSuccess
		// here.
		this.callback.onFinish();
	}


	@Override
	public void onStart() {
		this.callback.onStart();
	}

	@Override
	public String getUrl() {
		// Ints are turned into text with + "", the same conversion used when signing, so a userId
		// of 42 is both signed and sent as "42".
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("loginName", this.loginName));
		params.add(new BasicNameValuePair("userId", userId + ""));
		params.add(new BasicNameValuePair("applyTime", applyTime + ""));
		params.add(new BasicNameValuePair("jpushParentClientKey",
				this.jpushParentClientKey));
		params.add(new BasicNameValuePair("systemVersion", this.systemVersion));
		params.add(new BasicNameValuePair("keyType", this.keyType + ""));
		params.add(new BasicNameValuePair("systemName", "android"));
		params.add(new BasicNameValuePair("pushKey", this.pushKey));
		params.add(new BasicNameValuePair("keyType1", this.keyType1 + ""));
		params.add(new BasicNameValuePair("signature", this.signMD5));
		// A new HttpHelper is built from the owning api's context on each call.
		HttpHelper httpHelper = new HttpHelper(api.context);
		return httpHelper.postForm("http://www.schoolnotes.example/bjweb/child/getChildInfoUser", params);
	}


	@Override
	public void onResult(String s) {
		this.callback.onSuccess(s);
	}
}
