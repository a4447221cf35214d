/*
 * Handles the reply to the request that adds a child to a class and checks for same-named
 * students, driving RelationActivity's progress display. onFinish shows state 1 with a checking
 * message and onFailure shows the request-failed text. In the JSON reply, objType 0 means the
 * child joined: the whole responseData becomes a Student, is saved, and ReturnStudentRunnable
 * closes the activity 700 ms later. objType 1 carries a list of similar students, which is handed
 * to SelectAccountActivity for the parent to choose from.
 */
package com.jalvitro.parent.activity;

import android.content.Intent;

import com.google.gson.Gson;
import com.jalvitro.parent.api.AddChildRequest;
import com.jalvitro.parent.bean.Student;
import com.jalvitro.parent.config.MessageConstants;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.ResponseErrorUtil;
import com.jalvitro.parent.api.AppErrorLogApi;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.api.ApiClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 接口：加入班级，检测重名
 */
class JoinClassListener implements AddChildRequest.AddChildCallback {
	final RelationActivity activity;

	JoinClassListener(RelationActivity activity) {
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

				// A missing responseData makes this throw NullPointerException, which the catch
				// below reports as a parse error.
				int type = jsonObjectResponse.optInt("objType");// 类型
				if (type == 0) {
					activity.setProgressState(2, "加入班级成功");
					LogUtil.log(getClass(), "加入班级，返回type=0（输入孩子姓名加入班级成功）");
					// For objType 0 the student fields sit directly in responseData, not in a
					// nested object.
					Student student = new Gson().fromJson(
							jsonObjectResponse.toString(), new JoinClassStudentTypeToken(this).getType());
					student.userCheckType = 1;
					activity.saveStudent(student);
					RelationActivity.handler.postDelayed(new ReturnStudentRunnable(this, student), 700);
				} else if (type == 1) {
					activity.setProgressState(2, "");
					// 重名学生，返回同名学生信息列表
					LogUtil.log(getClass(), "加入班级，返回type=1（重名类似的学生信息）");
					String className = jsonObjectResponse
							.optString("className");// 班级名称
					JSONArray jsonArraystudentInfo = jsonObjectResponse
							.optJSONArray("studentInfo");
					// An empty or missing list leaves the progress cleared and only logs; nothing
					// is opened.
					if (jsonArraystudentInfo != null
							&& jsonArraystudentInfo.length() > 0) {
						ArrayList<Student> sameStudents = new Gson().fromJson(
								jsonArraystudentInfo.toString(), new StudentListTypeToken(this).getType());
						// The chooser gets the duplicate list, the class name and number, and the
						// current student's id, name and guardian status; request code 14
						// identifies its result.
						Intent intent = new Intent(activity,
								SelectAccountActivity.class);
						intent.putExtra("type", "create");
						intent.putExtra("stus", sameStudents);
						intent.putExtra("className", className);
						intent.putExtra("classNumber", activity.number);
						intent.putExtra("stuId", activity.student.studentId);
						intent.putExtra("stuName", activity.student.studentName);
						intent.putExtra("guardian", activity.student.guardianStatu);
						activity.startActivityForResult(intent, 14);
					} else {
						LogUtil.log(getClass(), "objType=1，studentInfo为空");
					}
				} else {
					activity.setProgressState(2, "");
					LogUtil.log(getClass(), "不正常的objType=" + type);
				}
			} else {
				activity.setProgressState(2,
						ResponseErrorUtil.getErrorMessage(jonS));
				LogUtil.log(getClass(), ResponseErrorUtil.getErrorMessage(jonS));
				
				// Error code 1045 also ends the activity with result code 1045, after its message
				// has been shown.
				int code = ResponseErrorUtil.getErrorCode(jonS);
				if(code == 1045){
					activity.setResult(1045);
					activity.finish();
				}

			}
		} catch (Exception e) {
			activity.setProgressState(2, "数据解析异常");
			LogUtil.log(getClass(), "加入班级检测重名-异常：" + e.getMessage());
			if (e != null) {
				new AppErrorLogApi(activity.getApplicationContext()).logError(
						getClass().getName(),
						"checkSame(int stuId, String applyType, String studentCode)",
						e.getMessage(),new AndroidUtil().getNetworkOperatorName(activity.context), "P0213：多监护人添加孩子加入班级（替换202）");
			}
		}
	}

}
