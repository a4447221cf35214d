/*
 * Handles the relationship-completion request that InputStudentNumberActivity sends through
 * PrefectingInfoRequest. onComplete shows state 1, and onSuccess ends with the request-failed
 * message. onError receives the response body; on a success status with objType 0 it writes the
 * guardian relationship and relation_verify 1 to the local student row. FinishRunnable then closes
 * the activity with result 13 after 800 ms.
 */
package com.jalvitro.parent.activity;

import android.content.ContentValues;

import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.api.AppErrorLogApi;
import com.jalvitro.parent.api.PrefectingInfoRequest;
import com.jalvitro.parent.config.MessageConstants;
import com.jalvitro.parent.db.StudentDao;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.ResponseErrorUtil;

import org.json.JSONObject;

class SimilarNameCallback implements PrefectingInfoRequest.Callback {

    final InputStudentNumberActivity activity;

    SimilarNameCallback(InputStudentNumberActivity inputStudentNumberActivity) {
        this.activity = inputStudentNumberActivity;
    }

    @Override
    public void onSuccess() {
        // This callback only ends loading with the request-failed message; the response body is
        // handled in onError.
        this.activity.showLoadingState(2, MessageConstants.REQUEST_FAILED);
    }

    @Override
    public void onError(String response) {
        try {
            JSONObject jSONObject = new JSONObject(response);
            int responseStatus = jSONObject.optInt("responseStatus");
            if (responseStatus == ApiClient.ERRORCODE_SUCCESS) {
                JSONObject responseData = jSONObject.optJSONObject("responseData");
                // A missing responseData makes this line throw NullPointerException, which the
                // catch below reports as a parse error.
                int type = responseData.optInt("objType");
                switch (type) {
                    case 0:
                        this.activity.showLoadingState(2, "操作完成，加入成功");
                        LogUtil.log(getClass(), "绑定关系，返回type=0（输入孩子学号加入班级成功）");
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("relationship", this.activity.guardian);
                        contentValues.put("relation_verify", 1);
                        // Updates the local row for the activity's userId and stuId, setting
                        // relationship to the activity's guardian value and relation_verify to 1.
                        new StudentDao(this.activity.getApplicationContext()).updateStudent(this.activity.userId, this.activity.stuId, contentValues);
                        // The 800 ms delay keeps the completion message visible before
                        // FinishRunnable returns result 13.
                        InputStudentNumberActivity.handler.postDelayed(new FinishRunnable(this), 800);
                        break;
                    default:
                        // Any other objType ends loading with an empty message and leaves the
                        // local database unchanged.
                        this.activity.showLoadingState(2, "");
                        LogUtil.log(getClass(), "不正常的objType=" + type);
                        break;
                }
            } else {
                // Server errors are shown and logged with the extracted message; unlike
                // CheckSameCallback, no error code closes the screen here.
                this.activity.showLoadingState(2, ResponseErrorUtil.getErrorMessage(jSONObject));
                LogUtil.log(getClass(), ResponseErrorUtil.getErrorMessage(jSONObject));
            }
        } catch (Exception e) {
            // Any exception, including one thrown by updateStudent, is shown as a parse error and
            // sent to AppErrorLogApi.
            this.activity.showLoadingState(2, "数据解析异常");
            LogUtil.log(getClass(), "选择相似姓名-异常：" + e.getMessage());
            if (e != null) {
                new AppErrorLogApi(this.activity.getApplicationContext()).logError(this.getClass().getName(), "getSimilar(int selectedId, String applyType, String studentCode)", e.getMessage(), this.activity.deviceHelper.getVersionName(this.activity.context), "P0107：家长完善与孩子的关系信息");
            }
        }
    }

    @Override
    public void onComplete() {
        this.activity.showLoadingState(1, "正在处理");
    }
}
