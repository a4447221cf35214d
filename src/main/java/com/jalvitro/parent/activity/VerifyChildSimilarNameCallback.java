/*
 * Handles the server's answer when a class is checked for students whose names resemble the one
 * entered. onComplete shows the checking message in state 1. onError, despite its name, parses the
 * reply JSON: objType 0 saves the relationship locally, objType 1 opens SelectAccountActivity with
 * the similar students, and every other outcome ends in state 2 with a message. onSuccess shows
 * the failure tip.
 */
package com.jalvitro.parent.activity;

import android.content.ContentValues;
import android.content.Intent;

import com.google.gson.Gson;
import com.jalvitro.parent.bean.ClassInfo;
import com.jalvitro.parent.bean.Student;
import com.jalvitro.parent.config.MessageConstants;
import com.jalvitro.parent.db.StudentDao;
import com.jalvitro.parent.api.AppErrorLogApi;
import com.jalvitro.parent.api.PrefectingInfoRequest;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.ResponseErrorUtil;
import com.jalvitro.parent.api.ApiClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class VerifyChildSimilarNameCallback implements PrefectingInfoRequest.Callback {

    final VerifyChildNameActivity owner;
    private final ClassInfo classInfo;
    private final String studentName;

    VerifyChildSimilarNameCallback(VerifyChildNameActivity verifyChildNameActivity, ClassInfo cla, String stuName) {
        this.owner = verifyChildNameActivity;
        this.classInfo = cla;
        this.studentName = stuName;
    }

    @Override
    public void onSuccess() {
        this.owner.setLoading(2, MessageConstants.FAILED_TIP);
    }

    @Override
    public void onError(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json.optInt("responseStatus") == ApiClient.ERRORCODE_SUCCESS) {
                JSONObject data = json.optJSONObject("responseData");
                // A missing responseData leaves data null, so this line throws and the catch shows
                // the parse error.
                int type = data.optInt("objType");
                if (type == 0) {
                    this.owner.setLoading(2, this.classInfo.className + "保存成功");
                    LogUtil.log(getClass(), "绑定关系，返回type=0（输入孩子姓名加入班级成功）");
                    ContentValues values = new ContentValues();
                    // Stores the chosen guardian relation, with relation_verify set to 1, for the
                    // row identified by studentIndex and studentId.
                    values.put("relationship", this.owner.student.guardianStatu);
                    values.put("relation_verify", 1);
                    new StudentDao(this.owner.getApplicationContext()).updateStudent(this.owner.studentIndex, this.owner.student.studentId, values);
                    VerifyChildNameActivity.uiHandler.postDelayed(new RemoveFirstStudentTask(this), 700);
                } else if (type == 1) {
                    this.owner.setLoading(2, "");
                    LogUtil.log(getClass(), "绑定关系，返回type=1（有相似姓名的学生）");
                    JSONArray studentArray = data.optJSONArray("studentInfo");
                    // With no studentInfo, loading stays in state 2 with an empty message and no
                    // screen is opened.
                    if (studentArray == null || studentArray.length() <= 0) {
                        LogUtil.log(getClass(), "objType=1，studentInfo为空");
                        return;
                    }
                    // The token subclass keeps the generic ArrayList<Student> type, so Gson builds
                    // Student objects rather than maps.
                    ArrayList<Student> stus = (ArrayList) new Gson().fromJson(studentArray.toString(), new VerifyChildStudentListTypeToken(this).getType());
                    Intent intent = new Intent(this.owner, SelectAccountActivity.class);
                    intent.putExtra("type", this.owner.type);
                    intent.putExtra("stus", stus);
                    intent.putExtra("stuId", this.owner.student.studentId);
                    intent.putExtra("stuName", this.studentName);
                    intent.putExtra("cla", this.classInfo);
                    intent.putExtra("guardian", this.owner.student.guardianStatu);
                    // Request code 13 identifies this screen's result when SelectAccountActivity
                    // returns.
                    this.owner.startActivityForResult(intent, 13);
                    return;
                } else {
                    this.owner.setLoading(2, "");
                    LogUtil.log(getClass(), "不正常的objType=" + type);
                    return;
                }
                return;
            }
            // Any responseStatus other than ERRORCODE_SUCCESS shows the server's error message.
            this.owner.setLoading(2, ResponseErrorUtil.getErrorMessage(json));
            LogUtil.log(getClass(), ResponseErrorUtil.getErrorMessage(json));
        } catch (Exception e) {
            this.owner.setLoading(2, "数据解析异常");
            LogUtil.log(getClass(), "获取班级相似名称的学生-异常：" + e.getMessage());
            if (e != null) {
                // Logs the failure to the server along with the app version name and this screen's
                // label.
                new AppErrorLogApi(this.owner.getApplicationContext()).logError(getClass().getName(), "getSimilar(final ClassInfo classInfo, final String studentName)", e.getMessage(), this.owner.deviceHelper.getVersionName(this.owner.context), "P0107：家长完善与孩子的关系信息");
            }
        }
    }

    @Override
    public void onComplete() {
        // className comes from the ClassInfo given at construction, and the newlines split the
        // message over three lines.
        this.owner.setLoading(1, "正在检测\n" + this.classInfo.className + "\n有无重名学生");
    }
}
