/*
 * Signs seven parameters for the comment-user lookup under bjcomment/getCommentUser and starts a
 * CommentUserTask with the GET query.
 */
package com.jalvitro.parent.api;

import android.content.Context;

import com.jalvitro.parent.task.RequestTask;
import com.jalvitro.parent.util.SignUtil;

import java.util.Map;
import java.util.TreeMap;

public class CommentUserRequest {
	Context context;

	public interface CommentUserCallback {
		void onFinish();
		void onResponse(String result);
		void onFailure();
	}

	public CommentUserRequest(Context context) {
		this.context = context;
	}

	public void requestCommentUser(int userId, String loginName, String systemVersion, int startTime, int teacherId, int classId, int childId, CommentUserCallback callback) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("userId", userId + "");
		params.put("loginName", loginName);
		params.put("systemVersion", systemVersion);
		params.put("startTime", startTime + "");
		params.put("teacherId", teacherId + "");
		params.put("classId", classId + "");
		// The childId argument is signed and sent under the name studentId, both here and in the
		// query.
		params.put("studentId", childId + "");
		String extra = SignUtil.signParams(params, "bjcomment/getCommentUser");
		// The query lists values in a different order from the map's sorted keys, but each signed
		// key appears in it once with the same value.
		String query = "?userId=" + userId + "&loginName=" + loginName + "&systemVersion=" + systemVersion
				+ "&startTime=" + startTime + "&teacherId=" + teacherId + "&classId=" + classId + "&studentId=" + childId + "&signature="
				+ extra;

		RequestTask task = new RequestTask(this.context, new CommentUserTask(this, callback, query));
		task.start();
	}
}
