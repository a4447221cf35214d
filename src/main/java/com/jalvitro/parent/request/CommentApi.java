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
			public void onResult(String result) {
				callback.onSuccess(result);
			}

			@Override
			public void onNoNetwork() {
				callback.onFailure();
			}
		}).start();
	}
}
