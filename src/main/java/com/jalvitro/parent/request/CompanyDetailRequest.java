package com.jalvitro.parent.request;

import android.content.Context;

import com.jalvitro.parent.task.ApiEndpoints;
import com.jalvitro.parent.task.HttpHelper;
import com.jalvitro.parent.task.RequestTask;
import com.jalvitro.parent.util.SignUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 培训机构详情，返回 responseData.companyInfo
 */
public class CompanyDetailRequest {
	private static final String PATH = "company/getCompanyDetail";
	private final Context context;

	/** onError：没有网络；onSuccess：返回内容；onComplete：请求结束 */
	public interface RequestCallback {
		void onError();

		void onSuccess(String result);

		void onComplete();
	}

	public CompanyDetailRequest(Context context) {
		this.context = context;
	}

	public void requestCompanyDetail(String version, String deviceId, int applyTime, String companyId,
			final RequestCallback callback) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("version", version);
		params.put("uuid", deviceId);
		params.put("applyTime", applyTime + "");
		params.put("companyId", companyId);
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
			}

			@Override
			public void onResult(String result) {
				callback.onSuccess(result);
				callback.onComplete();
			}

			@Override
			public void onNoNetwork() {
				callback.onError();
				callback.onComplete();
			}
		}).start();
	}
}
