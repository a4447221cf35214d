/*
 * Handles the reply to the join request sent from RelationActivity1, where the parent picks a
 * relation again. onFinish shows state 1 with a checking message and onFailure shows the
 * request-failed text. objType 3 means the guardian role is taken, so the activity shows its
 * duplicate dialog. objType 2 means the bind worked: the nested studentObject is saved, and
 * ReselectReturnStudentRunnable closes the activity 400 ms later.
 */
package com.jalvitro.parent.activity;

import com.google.gson.Gson;
import com.jalvitro.parent.api.AddChildRequest;
import com.jalvitro.parent.bean.Student;
import com.jalvitro.parent.config.MessageConstants;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.ResponseErrorUtil;
import com.jalvitro.parent.api.AppErrorLogApi;
import com.jalvitro.parent.api.ApiClient;

import org.json.JSONObject;

/**
 * 接口：加入班级，检测重名
 */
class ReselectJoinClassListener implements AddChildRequest.AddChildCallback {
	final RelationActivity1 activity;

	ReselectJoinClassListener(RelationActivity1 activity) {
		this.activity = activity;
	}

	@Override
	public void onFinish() {
		activity.setProgressState(1, "正在检测班级\n有无重名学生");
	}

	@Override
	public void onFailure() {
		activity.setProgressState(2, MessageConstants.REQUEST_FAILED);
	}

	@Override
	public void onResponse(String json) {
		try {
			JSONObject jonS = new JSONObject(json);
			int responseStatus = jonS
					.optInt("responseStatus");

			if (responseStatus == ApiClient.ERRORCODE_SUCCESS) {
				JSONObject jsonObjectResponse = jonS
						.optJSONObject("responseData");

				// Throws NullPointerException when responseData is missing; the catch below shows
				// the parse-error state.
				int type = jsonObjectResponse.optInt("objType");// 类型
				if (type == 3) {
					activity.setProgressState(2, "");
					activity.showDuplicateDialog();
					LogUtil.log(getClass(), "加入班级，返回type=3（监护人身份被占用，重新选择关系）");
				} else if (type == 2) {
					activity.setProgressState(2, "加入成功");
					LogUtil.log(getClass(), "加入班级，返回type=2（选择孩子后绑定成功，返回绑定孩子的班级和组信息）");
					JSONObject studentObject = jsonObjectResponse
							.optJSONObject("studentObject");
					// With no studentObject the progress already reads success, but nothing is
					// saved and the activity stays open.
					if (studentObject != null) {
						Student student = new Gson().fromJson(studentObject
								.toString(), new ReselectStudentTypeToken(this).getType());
						student.userCheckType = 1;
						activity.saveStudent(student);
						RelationActivity1.handler.postDelayed(new ReselectReturnStudentRunnable(this, student), 400);
					} else {
						LogUtil.log(getClass(), "objType=2，studentInfo为空");
					}
				} else {
					activity.setProgressState(2, "");
					LogUtil.log(getClass(), "不正常的objType=" + type);
				}
			} else {
				// Unlike JoinClassListener, no error code here closes the activity.
				activity.setProgressState(2,
						ResponseErrorUtil.getErrorMessage(jonS));
				LogUtil.log(getClass(), ResponseErrorUtil.getErrorMessage(jonS));
			}
		} catch (Exception e) {
			activity.setProgressState(2, "数据解析异常");
			LogUtil.log(getClass(), "加入班级检测重名-异常：" + e.getMessage());
			if (e != null) {
				new AppErrorLogApi(activity.getApplicationContext()).logError(
						getClass().getName(),
						"checkSame(int stuId, String applyType, String studentCode)",
						e.getMessage(),activity.deviceInfo.getNetworkOperatorName(activity.context), "P0213：多监护人添加孩子加入班级");
			}
		}
	}

}
