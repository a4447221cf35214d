/*
 * Fetches a child's messages by signing user, child and class identifiers under
 * message/getChildMsg and starting a ChildMsgTask with the GET query.
 */
package com.jalvitro.parent.api;

import android.content.Context;

import com.jalvitro.parent.task.RequestTask;
import com.jalvitro.parent.util.SignUtil;

import java.util.Map;
import java.util.TreeMap;

public class ChildMsgRequest {
	Context context;

	public interface ChildMsgCallback {
		void onFinish();
		void onResponse(String result);
		void onFailure();
	}

	public ChildMsgRequest(Context context) {
		this.context = context;
	}

	public void requestChildMsg(int userId, String userLoginName, int childId, String classNumber, String jpushParentClientKey, ChildMsgCallback callback) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("childId", childId + "");
		params.put("classNumber", classNumber);
		params.put("userId", userId + "");
		params.put("userLoginName", userLoginName);
		// Only the four map entries are signed; jpushParentClientKey is appended to the query
		// without being put in the map, so adding it there would change the signature.
		String extra = SignUtil.signParams(params, "message/getChildMsg");
		String query = "?userLoginName=" + userLoginName + "&childId=" + childId + "&userId="
				+ userId + "&classNumber=" + classNumber + "&jpushParentClientKey=" + jpushParentClientKey + "&signature=" + extra;
		RequestTask task = new RequestTask(context, new ChildMsgTask(this, callback, query));
		task.start();
	}
}
