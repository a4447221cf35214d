/*
 * Groups helpers for push handling. They raise the app badge and announce system messages, and
 * send ordered chat and notice broadcasts. One helper syncs a student pushed by a teacher into the
 * local student, class and teacher tables. Another requests the unread count from the server, and
 * the last opens the entry screen. Each helper takes the Context it needs as a parameter, and
 * shared data lives only in the DAOs and preferences.
 */
package com.jalvitro.parent.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalvitro.parent.activity.MainActivity;
import com.jalvitro.parent.activity.WelcomeActivity;
import com.jalvitro.parent.api.RedNumRequest;
import com.jalvitro.parent.bean.ClassInfo;
import com.jalvitro.parent.bean.Student;
import com.jalvitro.parent.bean.Teacher;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.db.ClassDao;
import com.jalvitro.parent.db.StudentDao;
import com.jalvitro.parent.db.TeacherDao;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.BadgeHelper;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

    }

    @SuppressWarnings("deprecation")
    private void notifySysMsg(Context context){
        // The badge is raised before the broadcast, so listeners see the updated count.
        BadgeHelper.incrementBadge(context);
        context.sendBroadcast(new Intent("com.jalvitro.parent.action.sys_msg_received"));
    }

    private void sendChatBroadcast(Context context, JSONObject json){
        try {
            // getJSONObject and getInt throw JSONException when a key is missing, unlike the opt
            // methods, so an incomplete payload sends no broadcast and is only logged.
            JSONObject sjson = json.getJSONObject("studentJson");
            int sId=sjson.getInt("studentId");
            int cId=sjson.getInt("classId");
            Intent chatIntent=new Intent("com.jalvitro.parent.action.chat_received");
            chatIntent.putExtra("studentId",sId);
            chatIntent.putExtra("classId",cId);
            // Receivers get this broadcast one at a time by priority, and ReceiverRetryOnFailure
            // runs last as the result receiver. The initial result code is -1, with no initial
            // data or extras.
            context.sendOrderedBroadcast(chatIntent,null,new ReceiverRetryOnFailure(this), null, -1, null, null);
        } catch (JSONException e) {
            LogUtil.log(getClass(),"收到私聊消息，解析极光-异常："+e.getMessage());
        }
    }

    private void sendNoticeBroadcast(Context context, JSONObject json){
        try {
            JSONObject sjson = json.getJSONObject("studentJson");
            int sId=sjson.getInt("studentId");
            int cId=sjson.getInt("classId");
            Intent chatIntent=new Intent("com.jalvitro.parent.action.notification_received");
            chatIntent.putExtra("studentId",sId);
            chatIntent.putExtra("classId",cId);
            // This takes the same ordered path as the chat broadcast, under the notification
            // action, with ReceiverRetryOnFailureAlt as the result receiver.
            context.sendOrderedBroadcast(chatIntent,null,new ReceiverRetryOnFailureAlt(this), null, -1, null, null);
        } catch (JSONException e) {
            LogUtil.log(getClass(), "收到通知，解析极光-异常：" + e.getMessage());
        }
    }

    private void addStudent(Context context, JSONObject json){
        try {
            // This runs before any parsing, so the badge and the system-message broadcast happen
            // even when the payload turns out to be bad.
            notifySysMsg(context);
            int currentUserId=ConfigPrefs.getInt(context, PrefKeys.USER_ID, 0);
            JSONObject sjson=json.getJSONObject("studentJson");
            Student student=new Student();
            student.studentId=sjson.optInt("studentId");
            student.studentName=sjson.optString("studentName");
            student.guardianStatu=sjson.optString("guardianStatu");
            student.studentImg=sjson.optString("studentImg");
            StudentDao studentDao=new StudentDao(context);
            // flag stays true when the student already exists, so classes are still synced. It is
            // false only when a needed insert fails, and then the class sync is skipped.
            boolean flag=true;
            if(!studentDao.hasStudent(currentUserId,student.studentId)){
                flag=studentDao.addStudent(currentUserId,student);
            }
            if(flag){
                //开始添加班级
                JSONArray jsonClasses=sjson.optJSONArray("studentClass");
                for(int c=0;c<jsonClasses.length();c++){
                    JSONObject jClass=jsonClasses.optJSONObject(c);
                    ClassInfo classInfo=new ClassInfo();
                    classInfo.classId=jClass.optInt("classId");
                    classInfo.className=jClass.optString("className");
                    classInfo.classNumber=jClass.optString("classNumber");
                    classInfo.classType=jClass.optString("classType");
                    classInfo.teacherName=jClass.optString("teacherName");
                    ClassDao classDao=new ClassDao(context);
                    boolean added=true;
                    // Mirrors the student step. An existing membership counts as success, so the
                    // broadcast and the teacher sync still run for it.
                    if(!classDao.isStudentInClass(currentUserId,student.studentId,classInfo.classId)){
                        added=classDao.insertClass(currentUserId, student.studentId, classInfo);
                    }
                    if(added){
                        // Sent once for every class that was inserted or already present.
                        context.sendBroadcast(new Intent("com.jalvitro.parent.action.teacher_add_student"));

                        //开始班级的老师列表同步
                        JSONArray jsonTeachers=jClass.optJSONArray("classTeacher");
                        ArrayList<Teacher> teachers=new ArrayList<Teacher>();
                        TeacherDao teacherDao=new TeacherDao(context);
                        for(int t=0;t<jsonTeachers.length();t++){
                            JSONObject jTeacher=jsonTeachers.optJSONObject(t);
                            Teacher teacher=new Teacher();
                            teacher.teacherId=jTeacher.optInt("teacherId");
                            teacher.teacherName=jTeacher.optString("teacherName");
                            teacher.teacherType=jTeacher.optInt("teacherType");
                            // Only teachers not yet stored for this user, student and class are
                            // collected, so a repeated push does not duplicate rows.
                            if(!teacherDao.hasTeacher(currentUserId,student.studentId,classInfo.classId,teacher.teacherId)){
                                teachers.add(teacher);
                            }
                        }
                        teacherDao.insertTeachers(currentUserId, student.studentId, classInfo.classId, teachers);
                        //老师列表同步end

                    }
                }
            }
        } catch (Exception e) {
            LogUtil.log(getClass(),"教师添加学生，解析极光-异常："+e.getMessage());
        }
    }

   final void syncMessages(Context context) {
       // Integer division by 1000 drops the milliseconds, for example 1,234,567 ms becomes 1,234
       // s.
       int timestamp = (int) (System.currentTimeMillis() / 1000);
       final AndroidUtil util = new AndroidUtil();
       String version = util.getVersionName(context);
       // The unread count is requested with the app's version name, and UnreadBadgeCallback gets
       // this receiver and the context to handle the reply.
       new RedNumRequest(context).requestRedNum(timestamp, version, new UnreadBadgeCallback(this,context));
    }

    /**
     * A positive stored user ID selects MainActivity, and anything else selects WelcomeActivity;
     * the given extras are copied onto the launch intent.
     */
    private void openHomeWithExtras(Context context, Bundle bundle) {
        Intent launch;
        if(ConfigPrefs.getInt(context, PrefKeys.USER_ID, 0)>0){
            launch=new Intent(context, MainActivity.class);
        }else{
            launch = new Intent(context, WelcomeActivity.class);
        }
        launch.putExtras(bundle);
        // NEW_TASK is needed to start an activity outside an Activity context.
        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(launch);
    }
}
