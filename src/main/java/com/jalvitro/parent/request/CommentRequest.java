package com.jalvitro.parent.request;

import android.content.Context;

import com.jalvitro.parent.bean.ImageFile;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.task.ApiEndpoints;
import com.jalvitro.parent.task.UploadTask;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.SignUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 发表课程（state 1）或机构（state 2）的评论：四项评分、内容和图片（multipart，图片为 noteImg）
 */
public class CommentRequest {
	private static final String PATH = "comment/putComment";
	private final Context context;

	public interface CommentCallback {
		void onStart();

		void onNoNetwork();

		void onResult(String result);
	}

	public CommentRequest(Context context) {
		this.context = context;
	}

	public void send(String version, String appVersion, int applyTime, String companyId, String state,
			String content, String nickName, String effectiveScore, String teacherScore, String environmentScore,
			String serviceScore, ArrayList<ImageFile> pictures, final CommentCallback callback) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("userId", ConfigPrefs.getInt(context, PrefKeys.USER_ID, 0) + "");
		params.put("loginName", ConfigPrefs.getString(context, PrefKeys.LOGIN_NAME, ""));
		params.put("version", version);
		params.put("appVersion", appVersion);
		params.put("applyTime", applyTime + "");
		params.put("companyId", companyId);
		params.put("state", state);
		params.put("comment", content);
		params.put("nickName", nickName);
		params.put("effectiveScore", effectiveScore);
		params.put("teacherScore", teacherScore);
		params.put("environmentScore", environmentScore);
		params.put("serviceScore", serviceScore);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		pairs.add(new BasicNameValuePair("signature", SignUtil.signParams(params, PATH)));
		ArrayList<String> imagePaths = new ArrayList<String>();
		for (ImageFile picture : pictures) {
			imagePaths.add(picture.originalUrl);
		}
		new UploadTask(context, imagePaths, null, pairs, new UploadTask.UploadCallback() {
			@Override
			public void onStart() {
				callback.onStart();
			}

			@Override
			public void onResult(String result) {
				callback.onResult(result);
			}

			@Override
			public void onNoNetwork() {
				callback.onNoNetwork();
			}
		}).execute(new String[] { ApiEndpoints.BASE_URL + PATH });
	}
}
