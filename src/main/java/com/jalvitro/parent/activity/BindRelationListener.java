/*
 * Handles the reply to the request that completes a parent's relation to a child, driving
 * RelationActivity1's progress display from each callback. onComplete puts the screen into state 1
 * with a processing message. onSuccess puts it into state 2 with the request-failed text. onError
 * parses the JSON reply: objType 3 asks the activity to show its duplicate dialog, while objType 2
 * deserializes the returned student, saves it, and posts FinishWithResultRunnable so the activity
 * closes 400 ms later.
 */
package com.jalvitro.parent.activity;

import com.google.gson.Gson;
import com.jalvitro.parent.api.PrefectingInfoRequest;
import com.jalvitro.parent.bean.Student;
import com.jalvitro.parent.config.MessageConstants;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.ResponseErrorUtil;
import com.jalvitro.parent.api.AppErrorLogApi;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.api.ApiClient;

import org.json.JSONObject;

/**
 * 接口：家长完善与孩子的关系信息
 */
class BindRelationListener implements PrefectingInfoRequest.Callback {
	final RelationActivity1 activity;

	BindRelationListener(RelationActivity1 activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess() {
		activity.setProgressState(2, MessageConstants.REQUEST_FAILED);
	}

	@Override
	public void onComplete() {
		activity.setProgressState(1, "正在处理");
	}

	@Override
	public void onError(String json) {
		try {
			JSONObject jsonObjectS = new JSONObject(json);
			int responseStatus = jsonObjectS
					.optInt("responseStatus");

			// Only a success status gets as far as objType; any other status shows and logs the
			// server's error message instead.
			if (responseStatus == ApiClient.ERRORCODE_SUCCESS) {
				JSONObject jsonObjectResponse = jsonObjectS
						.optJSONObject("responseData");
				// If responseData is absent, optJSONObject returns null and this call throws
				// NullPointerException, which the catch below turns into the parse-error state.
				int type = jsonObjectResponse.optInt("objType");
				if (type == 3) {
					activity.setProgressState(2, "");
					activity.showDuplicateDialog();
					LogUtil.log(getClass(), "绑定关系，返回type=3（监护人身份被占用，重新选择关系）");

				} else if (type == 2) {
					activity.setProgressState(2, "加入成功");// 绑定成功
					LogUtil.log(getClass(), "绑定关系，返回type=2（选择孩子后绑定成功，返回绑定孩子的班级和组信息）");
					JSONObject studentObject = jsonObjectResponse
							.optJSONObject("studentObject");
					if (studentObject != null) {
						Student student = new Gson().fromJson(studentObject
								.toString(), new BindRelationStudentTypeToken(this).getType());
						// The student is marked with check type 1 before the activity stores it.
						student.userCheckType = 1;
						activity.saveStudent(student);
						// The delay keeps the "加入成功" state on screen for 400 ms before result 13
						// finishes the activity.
						RelationActivity1.handler.postDelayed(new FinishWithResultRunnable(this), 400);
					} else {
						LogUtil.log(getClass(), "objType=2，studentInfo为空");
					}
				} else {
					activity.setProgressState(2, "");
					LogUtil.log(getClass(), "不正常的objType=" + type);
				}
			} else {
				activity.setProgressState(2,
						ResponseErrorUtil.getErrorMessage(jsonObjectS));
				LogUtil.log(getClass(), ResponseErrorUtil
						.getErrorMessage(jsonObjectS));
			}
		} catch (Exception e) {
			// Any exception, JSON or not, ends the progress display, logs locally, and sends the
			// message with the network operator name to AppErrorLogApi.
			activity.setProgressState(2, "数据解析异常");
			LogUtil.log(getClass(), "选择相似姓名-异常：" + e.getMessage());
			if (e != null) {
				new AppErrorLogApi(activity.getApplicationContext()).logError(
						getClass().getName(), "getSimilar(int selectedId)",
						e.getMessage(), new AndroidUtil().getNetworkOperatorName(activity.context),
						"P0107：家长完善与孩子的关系信息");
			}
		}

	}
}
