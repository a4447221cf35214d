/*
 * RequestTask callback that posts the parent-signature form and relays onStart, onResult and
 * onNoNetwork to the SignMessageCallback's onStart, onSuccess and onFinish.
 */
package com.jalvitro.parent.api;

import com.jalvitro.parent.task.HttpHelper;
import com.jalvitro.parent.task.RequestTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class SignMessageRequest implements RequestTask.RequestCallback {
	final SignMessageApi api;
	private final SignMessageApi.SignMessageCallback callback;
	private final int userId;
	private final String loginName;
	private final int noteId;
	private final int childId;
	private final String signMD5;

	SignMessageRequest(SignMessageApi api, SignMessageApi.SignMessageCallback callback, int userId, String loginName, int noteId, int childId, String signMD5) {
		this.api = api;
		this.callback = callback;
		this.userId = userId;
		this.loginName = loginName;
		this.noteId = noteId;
		this.childId = childId;
		this.signMD5 = signMD5;
	}


	@Override
	public void onStart() {
		callback.onStart();
	}


	@Override
	public String getUrl() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Every value here is one of those signed in SignMessageApi, turned into text the same
		// way, so a noteId of 7 is both signed and sent as "7".
		params.add(new BasicNameValuePair("userId", userId + ""));
		params.add(new BasicNameValuePair("loginName", loginName));
		params.add(new BasicNameValuePair("noteId", noteId + ""));
		params.add(new BasicNameValuePair("childId", childId + ""));
		params.add(new BasicNameValuePair("signature", signMD5));
		// HttpHelper takes its Context from the owning SignMessageApi.
		HttpHelper httpHelper = new HttpHelper(api.context);
		return httpHelper.postForm(
				"http://www.schoolnotes.example/bjweb/message/parentSignature", params);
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
