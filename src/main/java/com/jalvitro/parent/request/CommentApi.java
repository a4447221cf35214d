package com.jalvitro.parent.request;

import android.content.Context;

import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.task.ApiEndpoints;

import java.util.Map;
import java.util.TreeMap;

/**
 * 课程（state 1）或机构（state 2）的评论，按时间从新到旧分页：createTime 为 0 取第一页，
 * 否则取早于它的评论。返回 responseData.commentArray
 */
public class CommentApi {
	private static final String PATH = "comment/getCommentList";
	private final Context context;

	public interface CommentCallback {
		void onStart();

		void onSuccess(String result);

		void onFailure();
	}

	public CommentApi(Context context) {
		this.context = context;
	}

	public void requestComments(String version, String appVersion, int applyTime, String companyId, String state,
			int createTime, final CommentCallback callback) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("version", version);
		params.put("appVersion", appVersion);
		params.put("applyTime", applyTime + "");
		params.put("companyId", companyId);
		params.put("state", state);
		params.put("createTime", createTime + "");
		new ApiClient(context).send(ApiEndpoints.BASE_URL, PATH, params, new ApiClient.Listener() {
			@Override
			public void onStart() {
				callback.onStart();
			}

			@Override
			public void onResult(String result) {
				callback.onSuccess(result);
			}

			@Override
			public void onNoNetwork() {
				callback.onFailure();
			}
		});
	}
}
