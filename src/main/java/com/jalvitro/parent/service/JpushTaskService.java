/*
 * Handles JPush notification payloads that JpushTaskReceiver forwards as intent extras.
 * onStartCommand repeats the receiver's two-level JSON unwrap and dispatches on messageState to
 * private handlers. These update local tables through the Student, Class, Teacher and Guardian
 * DAOs and announce changes with app-defined broadcasts. Chat and notification messages go out as
 * ordered broadcasts whose final result reaches a result receiver holding this service. Every
 * handler reads USER_TYPE from ConfigPrefs, so stored rows are partitioned by that value.
 * Separately, requestRemoteData sends a timestamped, authenticated request through RedNumRequest
 * with a callback bound to this service.
 */
package com.jalvitro.parent.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import cn.jpush.android.api.JPushInterface;

import com.jalvitro.parent.config.Constants;
import com.jalvitro.parent.bean.ClassInfo;
import com.jalvitro.parent.bean.Student;
import com.jalvitro.parent.bean.Teacher;
import com.jalvitro.parent.db.ClassDao;
import com.jalvitro.parent.db.GuardianDao;
import com.jalvitro.parent.db.StudentDao;
import com.jalvitro.parent.db.TeacherDao;
import com.jalvitro.parent.api.RedNumRequest;
import com.jalvitro.parent.util.AuthHelper;
import com.jalvitro.parent.util.BadgeHelper;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JpushTaskService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Failures here are logged. A restart with a null intent also ends in
        // this catch.
        try {
            Bundle bundle = intent.getExtras();
            JSONObject jsonObject = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
            jsonObject = new JSONObject(jsonObject.optString("EXTRA_EXTRA"));
            // An absent messageState yields 0, which is the system-message case, so a payload
            // without a state is treated as a system message.
            int messageState = jsonObject.optInt("messageState");
            // Values without a case fall through with no action. This includes 13 and 14, which
            // JpushTaskReceiver handles directly.
            switch (messageState) {
                case 0:
                    handleSysMessage(getApplicationContext());
                    break;
                case 8://家长删除了监护人
                    handleGuardianDelete(getApplicationContext(), jsonObject);
                    break;
                case 2:
                    handleChatMessage(getApplicationContext(), jsonObject);
                    break;
                case 5:
                    handleNotification(getApplicationContext(), jsonObject);
                    break;
                case 6:
                    handleTeacherAddStudent(getApplicationContext(), jsonObject);
                    break;
            }
        } catch (Exception e) {
            LogUtil.log(getClass(), "收到推送，解析极光-异常：" + e);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * 处理系统消息
     */
    private void handleSysMessage(Context context) {
        // The badge is incremented before the broadcast, so listeners reacting to the broadcast
        // already see the new badge count.
        BadgeHelper.incrementBadge(context);
        context.sendBroadcast(new Intent("com.jalvitro.parent.action.sys_msg_received"));
    }

    /**
     * 处理私聊消息
     */
    private void handleChatMessage(Context context, JSONObject jsonObject) {
        try {
            // Unlike the opt* calls elsewhere, getJSONObject and getInt throw when a key is
            // missing. The local catch then logs the error and nothing is broadcast.
            JSONObject studentJson = jsonObject.getJSONObject("studentJson");
            int studentId = studentJson.getInt("studentId");
            int classId = studentJson.getInt("classId");
            Intent receiverIntent = new Intent("com.jalvitro.parent.action.chat_received");
            receiverIntent.putExtra("studentId", studentId);
            receiverIntent.putExtra("classId", classId);
            // The broadcast is ordered with an initial result of RESULT_OK, so receivers run one
            // at a time and may change the result. ChatResultReceiver, built with this service,
            // runs last with the final outcome.
            context.sendOrderedBroadcast(receiverIntent, null, new ChatResultReceiver(this), null, Activity.RESULT_OK, null, null);
        } catch (JSONException e) {
            LogUtil.log(getClass(), "收到私聊消息，解析极光-异常：" + e.getMessage());
        }
    }

    /**
     * 处理通知
     */
    private void handleNotification(Context context, JSONObject jsonObject) {
        try {
            JSONObject studentJson = jsonObject.getJSONObject("studentJson");
            int studentId = studentJson.getInt("studentId");
            int classId = studentJson.getInt("classId");
            Intent receiverIntent = new Intent("com.jalvitro.parent.action.notification_received");
            receiverIntent.putExtra("studentId", studentId);
            receiverIntent.putExtra("classId", classId);
            // This follows the same ordered pattern as chat messages, with a different action.
            // NotificationResultReceiver gets the final result after all receivers have run.
            context.sendOrderedBroadcast(receiverIntent, null, new NotificationResultReceiver(this), null, Activity.RESULT_OK, null, null);
        } catch (JSONException e) {
            LogUtil.log(getClass(), "收到通知，解析极光-异常：" + e.getMessage());
        }
    }

    /**
     * 教师为学生添加新的班级
     */
    private void handleTeacherAddStudent(Context context, JSONObject jsonObject) {
        try {
            // The badge update and system broadcast happen before any parsing, so they occur even
            // when the rest of the payload fails.
            handleSysMessage(context);
            int userType = ConfigPrefs.getInt(context, Constants.USER_TYPE, 0);
            JSONObject studentJson = jsonObject.getJSONObject("studentJson");
            Student student = new Student();
            student.studentId = studentJson.optInt("studentId");
            student.studentName = studentJson.optString("studentName");
            student.guardianStatu = studentJson.optString("guardianStatu");
            student.studentImg = studentJson.optString("studentImg");
            StudentDao studentDao = new StudentDao(context);
            // An existing student counts as success. addStudent runs only when the student is
            // absent, and its return value alone decides whether the student's classes are
            // processed.
            boolean studentFlag = studentDao.hasStudent(userType, student.studentId);//查询该学生是否存在
            if (!studentFlag) {
                studentFlag = studentDao.addStudent(userType, student);//学生更新或存库
            }
            if (studentFlag) {
                // A missing studentClass array gives null, and length() then throws into the catch
                // below. Classes written before a failure stay stored.
                JSONArray studentClass = studentJson.optJSONArray("studentClass");
                for (int j = 0; j < studentClass.length(); j++) {
                    JSONObject classJson = studentClass.optJSONObject(j);
                    ClassInfo classInfo = new ClassInfo();
                    classInfo.classId = classJson.optInt("classId");
                    classInfo.className = classJson.optString("className");
                    classInfo.classNumber = classJson.optString("classNumber");
                    classInfo.classType = classJson.optString("classType");
                    classInfo.teacherName = classJson.optString("teacherName");
                    // Each class follows the same pattern: check membership, insert only if
                    // absent, and continue only if present or inserted.
                    boolean classFlag = new ClassDao(context).isStudentInClass(userType, student.studentId, classInfo.classId);//查询班级是否存在
                    if (!classFlag) {
                        classFlag = new ClassDao(context).insertClass(userType, student.studentId, classInfo);//班级更新或存库
                    }
                    if (classFlag) {
                        // This broadcast goes out once per successful class, before that class's
                        // teachers are written. A listener may therefore query before the teacher
                        // rows exist.
                        context.sendBroadcast(new Intent("com.jalvitro.parent.action.teacher_add_student"));//教师为学生添加班级结束
                        JSONArray classTeacher = classJson.optJSONArray("classTeacher");
                        ArrayList<Teacher> teacherList = new ArrayList<>();
                        TeacherDao teacherDao = new TeacherDao(context);
                        for (int i = 0; i < classTeacher.length(); i++) {
                            JSONObject teacherJson = classTeacher.optJSONObject(i);
                            Teacher teacher = new Teacher();
                            teacher.teacherId = teacherJson.optInt("teacherId");
                            teacher.teacherName = teacherJson.optString("teacherName");
                            teacher.teacherType = teacherJson.optInt("teacherType");
                            // Only teachers not already stored are collected, so insertTeachers may get
                            // an empty list.
                            if (!teacherDao.hasTeacher(userType, student.studentId, classInfo.classId, teacher.teacherId)) {//不存在该老师
                                teacherList.add(teacher);
                            }
                        }
                        // This call runs even when every teacher was already stored and the list
                        // is empty.
                        teacherDao.insertTeachers(userType, student.studentId, classInfo.classId, teacherList);//老师更新
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.log(getClass(), "教师添加学生，解析极光-异常：" + e.getMessage());
        }
    }

    /**
     * 家长删除监护人
     */
    private void handleGuardianDelete(Context context, JSONObject jsonObject) {
        try {
            // A missing studentId reads as 0, and the positive check then skips all deletion and
            // the broadcast.
            int studentId = jsonObject.optInt("studentId");
            if (studentId > 0) {
                int userType = ConfigPrefs.getInt(context, Constants.USER_TYPE, 0);
                // The rows are removed for the same userType and studentId in a fixed order:
                // student, classes, teachers, guardians. The broadcast is sent only after all four
                // deletions return.
                new StudentDao(context).deleteStudent(userType, studentId);
                new ClassDao(context).deleteByStudent(userType, studentId);
                new TeacherDao(context).deleteByStudent(userType, studentId);
                new GuardianDao(context).deleteByStudent(userType, studentId);
                context.sendBroadcast(new Intent("com.jalvitro.parent.action.parent_delete_guardian"));
            }
        } catch (Exception e) {
            LogUtil.log(getClass(), "家长删除监护人，解析极光-异常：" + e.getMessage());
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    final void requestRemoteData(final Context context) {
        // The timestamp is seconds since the epoch, narrowed to int.
        int time = (int) (System.currentTimeMillis() / 1000);
        AuthHelper authHelper = new AuthHelper();
        final String authCode = authHelper.getAuthCode(context);
        RedNumRequest apiClient = new RedNumRequest(context);
        // The response goes to RemoteDataCallback, which receives both this service and the given
        // context.
        apiClient.requestRedNum(time, authCode, new RemoteDataCallback(this, context));
    }
}
