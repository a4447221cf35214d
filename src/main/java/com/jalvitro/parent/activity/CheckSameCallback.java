/*
 * Handles the join-class request that InputStudentNumberActivity sends through AddChildRequest,
 * and drives the activity's loading display and result from it. A success response with objType 0
 * is turned into a Student through StudentTypeToken and saved. After 800 ms, DelayedFinishRunnable
 * returns result 14 with the student id. A server error code of 1045 closes the activity at once
 * with result 1045, and other errors only show the server message.
 */
package com.jalvitro.parent.activity;

import com.google.gson.Gson;
import com.jalvitro.parent.api.AddChildRequest;
import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.api.AppErrorLogApi;
import com.jalvitro.parent.bean.Student;
import com.jalvitro.parent.config.MessageConstants;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.ResponseErrorUtil;

import org.json.JSONObject;

class CheckSameCallback implements AddChildRequest.AddChildCallback {

    final InputStudentNumberActivity activity;

    CheckSameCallback(InputStudentNumberActivity inputStudentNumberActivity) {
        this.activity = inputStudentNumberActivity;
    }

    @Override
    public void onFinish() {
        // Passes state 1 with the checking message; onFailure and every onResponse path pass state
        // 2.
        activity.showLoadingState(1, "正在检测班级\n有无重名学生");
    }

    @Override
    public void onFailure() {
        activity.showLoadingState(2, MessageConstants.REQUEST_FAILED);
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject jSONObject = new JSONObject(response);
            int responseStatus = jSONObject.optInt("responseStatus");
            if (responseStatus == ApiClient.ERRORCODE_SUCCESS) {
                JSONObject responseData = jSONObject.optJSONObject("responseData");
                // optJSONObject returns null when responseData is missing, so this line throws
                // NullPointerException, which the catch-all below turns into the parse-error
                // state.
                int objType = responseData.optInt("objType");
                switch (objType) {
                    case 0:
                        activity.showLoadingState(2, "操作成功，加入成功");
                        LogUtil.log(getClass(), "加入班级，返回type=0（输入孩子姓名加入班级成功）");
                        // Gson maps the whole responseData object onto Student; StudentTypeToken
                        // supplies the target type.
                        Student student = new Gson().fromJson(responseData.toString(), new StudentTypeToken(this).getType());
                        // Sets userCheckType to 1 before saveStudentInfo persists the student.
                        student.userCheckType = 1;
                        activity.saveStudentInfo(student);
                        // Finishing is deferred by 800 ms on the activity's static handler, so the
                        // success message stays visible until DelayedFinishRunnable sets result
                        // 14.
                        InputStudentNumberActivity.handler.postDelayed(new DelayedFinishRunnable(this, student), 800L);
                        break;
                    default:
                        // Any objType other than 0 ends loading with an empty message and only
                        // logs the value; nothing is saved.
                        activity.showLoadingState(2, "");
                        LogUtil.log(getClass(), "不正常的objType=" + objType);
                        break;
                }
            } else {
                activity.showLoadingState(2, ResponseErrorUtil.getErrorMessage(jSONObject));
                LogUtil.log(getClass(), ResponseErrorUtil.getErrorMessage(jSONObject));
                int errorCode = ResponseErrorUtil.getErrorCode(jSONObject);
                // 1045 is the only error code that closes the screen, passing 1045 back as the
                // result code; for all other codes the screen stays open with the message.
                if (errorCode == 1045) {
                    activity.setResult(1045);
                    activity.finish();
                }
            }
        } catch (Exception e) {
            // Catches every exception, including a missing responseData or a Gson failure, shows a
            // parse-error message and reports it through AppErrorLogApi.
            activity.showLoadingState(2, "数据解析异常");
            LogUtil.log(getClass(), "加入班级检测重名-异常：" + e.getMessage());
            if (e != null) {
                new AppErrorLogApi(this.activity.getApplicationContext()).logError(this.getClass().getName(), "checkSame(final int stuId, String applyType, String studentCode)", e.getMessage(), this.activity.deviceHelper.getVersionName(this.activity.context), "P0213：多监护人添加孩子加入班级");
            }
        }
    }
}
