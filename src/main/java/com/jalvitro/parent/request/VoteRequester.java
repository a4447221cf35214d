package com.jalvitro.parent.request;

import android.content.Context;

import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.task.ApiEndpoints;

import java.util.Map;
import java.util.TreeMap;

/**
 * 提交投票（voteIds 为 "id~&~选项~#~id~&~选项…"）
 */
public class VoteRequester {

	private final Context context;

	public VoteRequester(Context context) {
		this.context = context;
	}

	public void sendVote(int noteId, int classId, int studentId, String voteIds, String language, int time,
			final VoteCallback callback) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("noteId", noteId + "");
		params.put("classId", classId + "");
		params.put("studentId", studentId + "");
		params.put("voteIds", voteIds);
		params.put("language", language);
		params.put("applyTime", time + "");
		new ApiClient(context).send(ApiEndpoints.BASE_URL, "vote/submitVote", ApiClient.withUser(context, params), new ApiClient.Listener() {
			@Override
			public void onStart() {
				callback.onStart();
			}

			@Override
			public void onResult(String response) {
				callback.onSuccess(response);
			}

			@Override
			public void onNoNetwork() {
				callback.onFailure();
			}
		});
	}

	public interface VoteCallback {
		void onStart();

		void onFailure();

		void onSuccess(String response);
	}
}
