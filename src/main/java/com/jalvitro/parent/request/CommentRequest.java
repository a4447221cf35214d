package com.jalvitro.parent.request;

import android.content.Context;

import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.bean.ImageFile;
import com.jalvitro.parent.task.ApiEndpoints;
import com.jalvitro.parent.task.UploadTask;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * 发表课程（state 1）或机构（state 2）的评论：四项评分、内容和图片（multipart，图片为 noteImg）
 */
public class CommentRequest {
	private static final String PATH = "comment/putComment";
	private final Context context;

	public interface CommentCallback extends UploadTask.UploadCallback {
		void onStart();

		void onNoNetwork();

		void onResult(String result);
	}

	public CommentRequest(Context context) {
		this.context = context;
	}

	public void send(String version, String appVersion, int applyTime, String companyId, String state,
			String content, String nickName, String effectiveScore, String teacherScore, String environmentScore,
			String serviceScore, ArrayList<ImageFile> pictures, CommentCallback callback) {
		Map<String, String> params = new TreeMap<String, String>();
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
		ArrayList<String> imagePaths = new ArrayList<String>();
		for (ImageFile picture : pictures) {
			imagePaths.add(picture.originalUrl);
		}
		new UploadTask(context, imagePaths, null, ApiClient.sign(PATH, ApiClient.withUser(context, params)), callback)
				.execute(new String[] { ApiEndpoints.BASE_URL + PATH });
	}
}
