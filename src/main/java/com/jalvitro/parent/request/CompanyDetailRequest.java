package com.jalvitro.parent.request;

import android.content.Context;

import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.task.ApiEndpoints;

import java.util.Map;
import java.util.TreeMap;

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
		new ApiClient(context).send(ApiEndpoints.BASE_URL, PATH, params, new ApiClient.Listener() {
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
		});
	}
}
