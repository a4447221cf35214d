package com.jalvitro.parent.request;

import android.content.Context;

import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.bean.AudioFile;
import com.jalvitro.parent.bean.ImageFile;
import com.jalvitro.parent.config.StoragePaths;
import com.jalvitro.parent.task.UploadTask;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * 提交作业：文字、图片（noteImg）和录音（noteAudio）一起以 multipart 上传
 */
public class HomeworkSender {

	private final Context context;

	public HomeworkSender(Context context) {
		this.context = context;
	}

	public void send(String userId, String token, int sId, int applyTime, String deviceInfo, int taskId,
			String content, String audioTime, ArrayList<ImageFile> images, ArrayList<AudioFile> audios,
			final SendCallback callback) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("userId", userId);
		params.put("token", token);
		params.put("studentId", sId + "");
		params.put("applyTime", applyTime + "");
		params.put("deviceInfo", deviceInfo);
		params.put("taskId", taskId + "");
		params.put("content", content);
		params.put("audioTime", audioTime);
		ArrayList<String> imagePaths = new ArrayList<String>();
		for (int i = 0; i < images.size(); i++) {
			imagePaths.add(images.get(i).originalUrl);
		}
		ArrayList<String> audioPaths = new ArrayList<String>();
		for (int i = 0; i < audios.size(); i++) {
			audioPaths.add(StoragePaths.audioDir(context) + audios.get(i).urlHttp);
		}
		new UploadTask(context, imagePaths, audioPaths, ApiClient.sign("bjhomework/putHomeworkUser", params), new UploadTask.UploadCallback() {
			@Override
			public void onStart() {
				callback.onSendStart();
			}

			@Override
			public void onResult(String result) {
				callback.onSendResult(result);
			}

			@Override
			public void onNoNetwork() {
				callback.onNoNetwork();
			}
		}).execute(new String[]{"http://www.schoolnotes.example/bjweb/bjhomework/putHomeworkUser"});
	}

	public interface SendCallback {
		void onSendStart();

		void onNoNetwork();

		void onSendResult(String result);
	}
}
