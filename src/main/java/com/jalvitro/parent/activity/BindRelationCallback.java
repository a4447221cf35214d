/*
 * Handles the server reply to a request that binds the current parent to a chosen student, and
 * drives SelectAccountActivity from that reply. onComplete puts the loading indicator into state
 * 1, and onSuccess sets state 2 with the shared failure message. onError parses the JSON body and
 * branches on responseData.objType. Values 3 and 4 open a follow-up screen under request code 13,
 * 2 saves the returned student and closes the screen, and 0 updates the stored relationship and
 * closes the screen after one second. Exceptions are shown as a generic error and reported through
 * AppErrorLogApi.
 */
package com.jalvitro.parent.activity;

import android.content.ContentValues;
import android.content.Intent;

import com.google.gson.Gson;
import com.jalvitro.parent.api.PrefectingInfoRequest;
import com.jalvitro.parent.api.AppErrorLogApi;
import com.jalvitro.parent.bean.Student;
import com.jalvitro.parent.config.MessageConstants;
import com.jalvitro.parent.db.StudentDao;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.ResponseErrorUtil;
import com.jalvitro.parent.api.ApiClient;

import org.json.JSONObject;

class BindRelationCallback implements PrefectingInfoRequest.Callback {
    /**
     * Supplies the intent extras and the loading view for every branch; BindRelationFinishTask
     * reaches it as owner.activity when it finishes the screen.
     */
    final SelectAccountActivity activity;
    /**
     * The id picked in the list, forwarded only as the selectedId extra in the objType 3 and
     * objType 4 branches.
     */
    private final int selectedId;

    BindRelationCallback(SelectAccountActivity activity, int selectedId) {
        this.activity = activity;
        this.selectedId = selectedId;
    }

    @Override
    public void onSuccess() {
        activity.toggleLoading(2, MessageConstants.failureMessage);
    }

    @Override
    public void onComplete() {
        activity.toggleLoading(1, "正在处理");
    }

    @Override
    public void onError(String result) {
        // The whole reply is handled inside one try. Malformed JSON, or a missing responseData
        // (optJSONObject returns null and the following optInt throws), ends in the catch block.
        try {
            JSONObject resultJson = new JSONObject(result);
            // Only a responseStatus equal to ApiClient.ERRORCODE_SUCCESS reaches the objType
            // branches; optInt reads a missing status as 0.
            if (resultJson.optInt("responseStatus") == ApiClient.ERRORCODE_SUCCESS) {
                JSONObject responseData = resultJson.optJSONObject("responseData");
                // optInt yields 0 when objType is absent, so a reply without it takes the objType
                // == 0 branch and updates the relationship.
                int objType = responseData.optInt("objType");

                // The extras carry the current binding context to RelationActivity1, and its
                // result returns to the activity under request code 13.
                if (objType == 3) {// type=3(监护人身份被占用)
                    activity.toggleLoading(2, "");
                    LogUtil.log(getClass(), "绑定关系，返回type=3（监护人身份被占用）");
                    Intent toRelation1 = new Intent(activity, RelationActivity1.class);
                    toRelation1.putExtra("type", activity.type);//绑定关系
                    toRelation1.putExtra("stuId", activity.stuId);
                    toRelation1.putExtra("selectedId", selectedId);
                    toRelation1.putExtra("stuName", activity.stuName);
                    toRelation1.putExtra("guardian", activity.guardian);
                    toRelation1.putExtra("cla", activity.classInfo);
                    activity.startActivityForResult(toRelation1, 13);
                } else if (objType == 2) {// type=2(选择孩子后绑定成功)
                    activity.toggleLoading(2, "加入成功");
                    LogUtil.log(getClass(), "绑定关系，返回type=2（选择孩子后绑定成功）");
                    JSONObject studentInfo = responseData.optJSONObject("studentObject");
                    if (studentInfo != null) {
                        Gson gson = new Gson();
                        // BindRelationStudentToken gives Gson the Student type. The parsed student
                        // gets userCheckType 1 before the activity saves it.
                        Student student = gson.fromJson(studentInfo.toString(),
                                new BindRelationStudentToken(this).getType());
                        student.userCheckType = 1;
                        activity.saveStudentData(student);

                        // This branch finishes at once, while the objType 0 branch waits one
                        // second.
                        activity.finish();
                    } else {
                        LogUtil.log(getClass(), "objType=2，studentInfo为空");
                    }
                } else if (objType == 0) {// type=0(保存信息成功)
                    activity.toggleLoading(2, "操作完成，加入成功");
                    LogUtil.log(getClass(), "绑定关系，返回type=0（保存信息成功）");
                    // Only the relationship column changes, set to the activity's guardian value,
                    // in the local row keyed by userId and stuId.
                    ContentValues cv = new ContentValues();
                    cv.put("relationship", activity.guardian);
                    StudentDao dao = new StudentDao(activity.getApplicationContext());
                    dao.updateStudent(activity.userId, activity.stuId, cv);

                    // Closing is deferred 1000 ms on the activity's static handler, so the
                    // completion text is shown for about a second before BindRelationFinishTask
                    // finishes the screen.
                    SelectAccountActivity.handler.postDelayed(new BindRelationFinishTask(this), 1000);
                } else if (objType == 4) {// type=4(重名)
                    activity.toggleLoading(2, "");
                    LogUtil.log(getClass(), "绑定关系，返回type=4（重名）");
                    // Sends the same extras as the objType 3 branch, but to
                    // InputStudentNumberActivity, again under request code 13.
                    Intent intent = new Intent(activity, InputStudentNumberActivity.class);
                    intent.putExtra("type", activity.type);//绑定关系
                    intent.putExtra("stuId", activity.stuId);
                    intent.putExtra("selectedId", selectedId);
                    intent.putExtra("stuName", activity.stuName);
                    intent.putExtra("guardian", activity.guardian);
                    intent.putExtra("cla", activity.classInfo);
                    activity.startActivityForResult(intent, 13);
                } else {
                    activity.toggleLoading(2, "");
                    LogUtil.log(getClass(), "不正常的objType=" + objType);
                }
            } else {
                // On a non-success status, ResponseErrorUtil extracts the message that is both
                // shown and logged; the screen stays open.
                activity.toggleLoading(2, ResponseErrorUtil.getErrorMessage(resultJson));
                LogUtil.log(getClass(), ResponseErrorUtil.getErrorMessage(resultJson));
            }
        } catch (Exception e) {
            // Any exception shows a generic parse-error text. The report carries the class name, a
            // fixed method label, the exception message, device info and a fixed page label.
            activity.toggleLoading(2, "数据解析异常");
            LogUtil.log(getClass(), "选择相似姓名（绑定关系流程）-异常：" + e.getMessage());
            if (e != null) {
                new AppErrorLogApi(activity.getApplicationContext()).logError(getClass().getName(), "getSimilar(int selectedId, String applyType)", e.getMessage(), activity.deviceIdHelper.getDeviceInfo(activity.context), "P0107：家长完善与孩子的关系信息");
            }
        }
    }
}
