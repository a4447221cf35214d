/*
 * Handles the server reply to a request that adds a child to a class, and drives
 * SelectAccountActivity from the JSON body. onFinish sets loading state 1 with a progress text,
 * and onFailure sets state 2 with the shared failure message. onResponse branches on
 * responseData.objType. Values 3 and 4 open follow-up screens under request code 14, while 2 and 0
 * save the returned student and send its studentId back with result code 14. A failure whose error
 * code is 1045 closes the screen with result code 1045, and exceptions are reported through
 * AppErrorLogApi.
 */
package com.jalvitro.parent.activity;

import android.content.Intent;

import com.google.gson.Gson;
import com.jalvitro.parent.api.AddChildRequest;
import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.api.AppErrorLogApi;
import com.jalvitro.parent.bean.Student;
import com.jalvitro.parent.config.MessageConstants;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.ResponseErrorUtil;

import org.json.JSONObject;

class JoinClassCallback implements AddChildRequest.AddChildCallback {
    final SelectAccountActivity activity;
    /**
     * Forwarded only to RelationActivity1 in the objType 3 branch; the objType 4 branch sends
     * activity.stuId instead.
     */
    private final int selectedId;

    JoinClassCallback(SelectAccountActivity activity, int selectedId) {
        this.activity = activity;
        this.selectedId = selectedId;
    }

    @Override
    public void onFinish() {
        activity.toggleLoading(1, "正在检测班级\n有无重名学生");
    }

    @Override
    public void onFailure() {
        activity.toggleLoading(2, MessageConstants.failureMessage);
    }

    @Override
    public void onResponse(String result) {

        try {
            // Malformed JSON, or a missing responseData (optJSONObject returns null and optInt
            // then throws), falls through to the catch block.
            JSONObject resultJson = new JSONObject(result);
            if (resultJson.optInt("responseStatus") == ApiClient.ERRORCODE_SUCCESS) {
                JSONObject responseData = resultJson.optJSONObject("responseData");
                // A missing objType reads as 0 through optInt, so it takes the objType 0 branch,
                // which parses responseData itself as the student.
                int objType = responseData.optInt("objType");

                if (objType == 3) {// type=3(监护人身份被占用)
                    activity.toggleLoading(2, "");
                    LogUtil.log(getClass(), "加入班级，返回type=3（监护人身份被占用）");
                    Intent toRelation1 = new Intent(activity, RelationActivity1.class);
                    // The fixed type "create" is the same value SelectAccountItemClickListener
                    // checks to choose the join-class path. The extras describe the class rather
                    // than an existing binding.
                    toRelation1.putExtra("type", "create");//加入班级类型
                    toRelation1.putExtra("selectedId", selectedId);
                    toRelation1.putExtra("stuName", activity.stuName);
                    toRelation1.putExtra("guardian", activity.guardian);
                    toRelation1.putExtra("className", activity.className);
                    toRelation1.putExtra("classNumber", activity.classNumber);
                    activity.startActivityForResult(toRelation1, 14);
                } else if (objType == 2) {// type=2(选择孩子后绑定成功)
                    activity.toggleLoading(2, "加入成功");
                    LogUtil.log(getClass(), "加入班级，返回type=2（选择孩子后绑定成功）");
                    JSONObject studentInfo = responseData.optJSONObject("studentObject");
                    if (studentInfo != null) {
                        Gson gson = new Gson();
                        // This branch parses the nested studentObject, whereas the objType 0
                        // branch parses responseData directly.
                        Student student = gson.fromJson(studentInfo.toString(),
                                new JoinClassStudentToken(this).getType());
                        student.userCheckType = 1;
                        activity.saveStudentData(student);

                        // The new studentId goes back as extra sId with result code 14, and the
                        // activity finishes at once.
                        Intent intent = new Intent();
                        intent.putExtra("sId", student.studentId);
                        activity.setResult(14, intent);
                        activity.finish();
                    } else {
                        LogUtil.log(getClass(), "objType=2，studentInfo为空");
                    }
                } else if (objType == 0) {// type=0(输入孩子姓名加入班级成功)
                    activity.toggleLoading(2, "操作成功，加入成功");
                    LogUtil.log(getClass(), "加入班级，返回type=0（输入孩子姓名加入班级成功）");
                    Gson gson = new Gson();
                    // Here responseData itself holds the student. It is read with
                    // JoinClassAutoStudentToken and marked userCheckType 1 before saving.
                    Student student = gson.fromJson(responseData.toString(),
                            new JoinClassAutoStudentToken(this).getType());
                    student.userCheckType = 1;
                    activity.saveStudentData(student);

                    // Result delivery and finishing wait 1000 ms in JoinClassFinishTask, which
                    // sets the same sId extra and result code 14 as the objType 2 branch.
                    SelectAccountActivity.handler.postDelayed(new JoinClassFinishTask(this, student), 1000);
                } else if (objType == 4) {// type=4(重名)
                    activity.toggleLoading(2, "");
                    LogUtil.log(getClass(), "加入班级，返回type=4（重名）");
                    // Unlike the objType 3 branch, this passes stuId and no selectedId to
                    // InputStudentNumberActivity; the result returns under request code 14.
                    Intent intent = new Intent(activity, InputStudentNumberActivity.class);
                    intent.putExtra("type", "create");//加入班级类型
                    intent.putExtra("stuId", activity.stuId);
                    intent.putExtra("stuName", activity.stuName);
                    intent.putExtra("guardian", activity.guardian);
                    intent.putExtra("className", activity.className);
                    intent.putExtra("classNumber", activity.classNumber);
                    activity.startActivityForResult(intent, 14);
                } else {
                    // Unknown objType values only clear the loading text and log; nothing is saved
                    // or opened.
                    activity.toggleLoading(2, "");
                    LogUtil.log(getClass(), "不正常的objType=" + objType);
                }
            } else {
                activity.toggleLoading(2, ResponseErrorUtil.getErrorMessage(resultJson));
                LogUtil.log(getClass(), ResponseErrorUtil.getErrorMessage(resultJson));
                // Error code 1045 is the only failure that closes the screen, with 1045 as the
                // result code. Other errors leave the screen open with the message shown.
                if (ResponseErrorUtil.getErrorCode(resultJson) == 1045) {
                    activity.setResult(1045);
                    activity.finish();
                }
            }
        } catch (Exception e) {
            // Any exception shows a generic parse-error text. It is reported with a fixed method
            // label, a fixed page label and device info.
            activity.toggleLoading(2, "数据解析异常");
            LogUtil.log(getClass(), "选择相似姓名（加入班级流程）-异常：" + e.getMessage());
            if (e != null) {
                new AppErrorLogApi(activity.getApplicationContext()).logError(getClass().getName(), "checkSame(final int stuId, String applyType, String studentCode)", e.getMessage(), activity.deviceIdHelper.getDeviceInfo(activity.context), "P0213：多监护人添加孩子加入班级（替换202）");
            }
        }
    }
}
