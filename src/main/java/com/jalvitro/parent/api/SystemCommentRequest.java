/*
 * RequestTask callback that issues an HttpHelper GET with a query built in the constructor from
 * the five signed values and the signature; onResult forwards to onSuccess.
 */
package com.jalvitro.parent.api;

import com.jalvitro.parent.task.HttpHelper;
import com.jalvitro.parent.task.RequestTask;

class SystemCommentRequest implements RequestTask.RequestCallback {
	final SystemCommentApi api;
	private final SystemCommentApi.SystemCommentCallback callback;
	String url;

	SystemCommentRequest(SystemCommentApi api, int userId, String loginName, String systemVersion, int startTime, int rangeType, String signMD5, SystemCommentApi.SystemCommentCallback callback) {
		this.api = api;
		this.callback = callback;
		// Values are joined as plain text, so userId 5 and startTime 0 give
		// "?userId=5&loginName=..." with "&startTime=0" further on.
		url = "?userId=" + userId + "&loginName="
				+ loginName + "&systemVersion=" + systemVersion
				+ "&startTime=" + startTime + "&rangeType="
				+ rangeType + "&signature=" + signMD5;
	}


	@Override
	public void onStart() {
		this.callback.onFinish();
	}


	@Override
	public void onNoNetwork() {
		this.callback.onStart();
	}


	@Override
	public String getUrl() {
		// HttpHelper takes its Context from the owning SystemCommentApi.
		HttpHelper httpHelper = new HttpHelper(api.context);
		return httpHelper.get("http://www.schoolnotes.example/bjweb/systemtouser/getSystemCommentUser"
				+ url);
	}


	@Override
	public void onResult(String s) {
		this.callback.onSuccess(s);
	}
}
