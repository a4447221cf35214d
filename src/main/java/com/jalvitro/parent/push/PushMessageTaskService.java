/*
 * Runs as a started service that decodes the json extra of each push and dispatches on its
 * messageState code. Most codes become app-internal broadcasts that carry the raw JSON or a
 * student and class id. A few also change local data through the DAO classes, keyed by the parent
 * id stored in ConfigPrefs. Chat and notification pushes go out as ordered broadcasts, and if no
 * receiver claims one, the final receiver fetches fresh unread counts from the server, updates the
 * class rows and refreshes the launcher badge. Failures are caught and logged, so a bad push is
 * dropped without stopping the service.
 */
package com.jalvitro.parent.push;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.bean.Guardian;
import com.jalvitro.parent.api.RedNumRequest;
import com.jalvitro.parent.db.ClassDao;
import com.jalvitro.parent.db.GuardianDao;
import com.jalvitro.parent.db.TeacherDao;
import com.jalvitro.parent.db.StudentDao;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.BadgeHelper;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.LoginRedirect;
import com.jalvitro.parent.api.ApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageTaskService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; it cannot be bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A missing extra or a null intent makes this throw, and the catch below logs it.
            JSONObject json = new JSONObject(intent.getStringExtra("json"));
            // optInt yields 0 when messageState is absent or not a number, so such a push is
            // handled as a system message; codes with no case are ignored.
            switch (json.optInt("messageState")){
                case 0://系统消息
                    handleSystemMessage(getApplicationContext());
                    break;

                case 2://家长接收聊天消息
                    handleChatReceived(getApplicationContext(),json);
                    break;

                case 5://家长接收通知
                    handleNotificationReceived(getApplicationContext(),json);
                    break;

                case 6://教师添加学生
                    handleTeacherAddStudent(getApplicationContext(),json);
                    break;
                case 22: //家长接收留言回复
                    handleRespondLeaveMessage(getApplicationContext(),json);
                    break;
                case 24: //跳转登录
                    LoginRedirect.redirect(getApplicationContext());
                    break;
                case 8://家长删除监护人
                    handleParentDeleteGuardian(getApplicationContext(),json);
                    break;
                case 12://教师删除学生
                    handleTeacherDeleteStudent(getApplicationContext(),json);
                    break;
                case 13://学生添加新监护人
                    addGuardians(getApplicationContext(),json);
                    break;
                case 18://提醒签到
                    handleRemindSign(getApplicationContext(),json);
                    break;
                case 9:
                case 10://禁言相关消息
                    Intent intent2 = new Intent("com.jalvitro.parent.action.silence _message");
                    intent2.putExtra("json",json.toString());
                    sendBroadcast(intent2);
                    break;
                case 11://撤回消息
                    Intent intent3 = new Intent("com.jalvitro.action.revoke_note");
                    intent3.putExtra("json",json.toString());
                    sendBroadcast(intent3);
                    break;
                case 19:
                    Intent intent4 = new Intent("com.jalvitro.parent.action.replayable");
                    intent4.putExtra("json",json.toString());
                    sendBroadcast(intent4);
                    break;
                case 14:
                    // If studentJson is missing, jsonSJ is null, the call below throws into the
                    // outer catch, and no broadcast is sent.
                    JSONObject jsonSJ = json.optJSONObject("studentJson");
                    Intent intent5 = new Intent("com.jalvitro.parent.action.parent_send_message");
                    intent5.putExtra("sId",jsonSJ.optInt("studentId"));
                    intent5.putExtra("cId",jsonSJ.optInt("classId"));
                    sendBroadcast(intent5);
                    break;
                case 20://撤回聊天消息
                    Intent intent6 = new Intent("com.jalvitro.action.revoke_chat");
                    intent6.putExtra("json",json.toString());
                    sendBroadcast(intent6);
                    break;
            }
        }catch (Exception ex){
            LogUtil.log(getClass(),"收到推送，解析-异常："+ex);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Asks RedNumRequest for per-class unread and unsigned counts, stamped with the current time
     * in seconds and the app version name. Only onResponse acts; onFinish and onFailure do
     * nothing, so a failed request leaves the stored counts unchanged.
     */
    private void refreshUnreadCounts(final Context context){
        int getTime = (int)(System.currentTimeMillis()/1000);
        new RedNumRequest(context).requestRedNum(getTime, new AndroidUtil().getVersionName(context), new RedNumRequest.RedNumCallback() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onResponse(String result) {
                try{
                    JSONObject json = new JSONObject(result);
                    if (json.optInt("responseStatus") == ApiClient.ERRORCODE_SUCCESS){
                        JSONArray classArr = json.optJSONArray("responseData");
                        // parentId is 0 when none is stored.
                        int parentId = ConfigPrefs.getInt(context, PrefKeys.PARENT_ID,0);
                        // One ContentValues object is reused across classes and cleared after each
                        // update, so values never carry over to the next row.
                        ContentValues cv = new ContentValues();
                        //循环所有学生的所有班级的未读消息数量
                        for(int i = 0; i < classArr.length(); i++){
                            JSONObject obj = classArr.optJSONObject(i);
                            int sId = obj.optInt("studentId");
                            JSONArray clsArr = obj.optJSONArray("studentClass");
                            for (int j = 0; j < clsArr.length(); j++){
                                // Example: an entry {studentId:5, studentClass:[{classId:8,
                                // notSignMessageNum:2, notReadMessageNum:3}]} sets unsign_num "2"
                                // and unread_num "3" on the row for the current parent, student 5
                                // and class 8.
                                JSONObject clsJson = clsArr.optJSONObject(j);
                                cv.put("unsign_num",clsJson.optString("notSignMessageNum"));
                                cv.put("unread_num",clsJson.optString("notReadMessageNum"));
                                //更新未读消息数量
                                new ClassDao(context).updateClass(parentId,sId,clsJson.optInt("classId"),cv);
                                cv.clear();
                            }
                        }
                        //更新icon 未读消息数
                        BadgeHelper.refreshBadge(context);
                    }
                }catch (Exception ex){
                    LogUtil.log(getClass(),"获取班级未读消息数量并刷新应用icon未读数量-异常："+ex.getMessage());
                }
            }
        });
    }

    /**
     * Also called first by the teacher add-student and delete-student handlers, so those pushes
     * send this broadcast too.
     */
    private void handleSystemMessage(final Context context){
        context.sendBroadcast(new Intent("com.jalvitro.parent.action.sys_msg_received"));
    }

    private void handleChatReceived(Context context, JSONObject json){
        try{
            // getJSONObject and getInt throw JSONException when studentJson or either id is
            // missing, so nothing is sent in that case.
            JSONObject object = json.getJSONObject("studentJson");
            int studentId = object.getInt("studentId");
            int classId = object.getInt("classId");
            Intent intent = new Intent("com.jalvitro.parent.action.chat_received");
            intent.putExtra("studentId", studentId);
            intent.putExtra("classId", classId);
            // Ordered delivery lets each registered receiver change the result code before the
            // final receiver given here runs, after all the others.
            context.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The initial code is Activity.RESULT_OK (-1). If the code is still -1,
                    // because no receiver changed it or none is registered, the counts are
                    // refreshed; a receiver that sets it to 0 suppresses the refresh.
                    int resCode = getResultCode();
                    //非0，说明没有任何其它receiver在处理此intent。
                    if (resCode != 0){
                        LogUtil.log(getClass(),"家长端-收到华为推送消息...获取未读消息数量");
                        refreshUnreadCounts(context);
                    }
                }
            }, null, Activity.RESULT_OK, null, null);
        }catch (JSONException ex){
            LogUtil.log(getClass(),"收到私聊消息，解析-异常："+ex.getMessage());
        }
    }

    private void handleNotificationReceived(Context context, JSONObject json){
        try{
            JSONObject object = json.getJSONObject("studentJson");
            int studentId = object.getInt("studentId");
            int classId = object.getInt("classId");
            Intent intent = new Intent("com.jalvitro.parent.action.notification_received");
            intent.putExtra("studentId",studentId);
            intent.putExtra("classId",classId);
            context.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The same rule as for chat: the refresh runs only if no receiver set the
                    // result code to 0.
                    if (getResultCode() != 0) {
                        refreshUnreadCounts(context);
                    }
                }
            }, null, Activity.RESULT_OK, null, null);
        }catch (JSONException ex){
            LogUtil.log(getClass(),"收到通知，解析-异常："+ex.getMessage());
        }
    }

    private void handleRespondLeaveMessage(Context context, JSONObject json){
        Intent intent = new Intent("com.jalvitro.action.respond_leave_message");
        intent.putExtra("json",json.toString());
        context.sendBroadcast(intent);
    }

    /**
     * The json is not read; a teacher adding a student triggers both the system-message broadcast
     * and teacher_add_student.
     */
    private void handleTeacherAddStudent(Context context, JSONObject json){
        try{
            handleSystemMessage(context);
            context.sendBroadcast(new Intent("com.jalvitro.parent.action.teacher_add_student"));
        }catch (Exception ex){
            LogUtil.log(getClass(),"教师添加学生，解析-异常："+ex.getMessage());
        }
    }

    private void handleParentDeleteGuardian(Context context,JSONObject json){
        try{
            // optInt gives 0 for a missing id, and only positive ids go on to the deletions.
            int studentId = json.optInt("studentId");
            if(studentId>0)
            {
                int parentId = ConfigPrefs.getInt(context,PrefKeys.PARENT_ID,0);
                // Removes the student and every class, teacher and guardian row stored for that
                // student under the current parent, then notifies listeners.
                new StudentDao(context).deleteStudent(parentId,studentId);
                new ClassDao(context).deleteByStudent(parentId,studentId);
                new TeacherDao(context).deleteByStudent(parentId,studentId);
                new GuardianDao(context).deleteByStudent(parentId,studentId);
                context.sendBroadcast(new Intent("com.jalvitro.parent.action.parent_delete_guardian"));
            }
        }catch (Exception ex)
        {
            LogUtil.log(getClass(),"家长删除监护人，解析-异常："+ex.getMessage());
        }
    }

    private void handleTeacherDeleteStudent(Context context,JSONObject json){
        try{
            //班级退出
            handleSystemMessage(context);
            // Only the one class named by classJson is removed; a missing classJson throws into
            // the catch after the system broadcast has already gone out.
            JSONObject classJson = json.optJSONObject("classJson");
            int parentId = ConfigPrefs.getInt(context,PrefKeys.PARENT_ID,0);
            new ClassDao(context).deleteClass(parentId,classJson.optInt("studentId"),classJson.optInt("classId"));
            context.sendBroadcast(new Intent("com.jalvitro.parent.action.teacher_del_student"));
        }catch (Exception ex)
        {
            LogUtil.log(getClass(),"教师删除学生，解析-异常："+ex.getMessage());
        }
    }

    private void addGuardians(Context context,JSONObject json)
    {
        try{
            // A missing parentInfo array makes the loop throw, and an error part way through keeps
            // the guardians already inserted.
            JSONArray parentArr = json.optJSONArray("parentInfo");
            int parentId = ConfigPrefs.getInt(context,PrefKeys.PARENT_ID,0);

            for(int i=0;i<parentArr.length();i++)
            {
                Guardian temp = new Guardian();
                // Each guardian is stored under its own childId; guardianStatu comes from the key
                // "guardianstatu" and parentNumber from "userPhone".
                temp.userId = parentArr.optJSONObject(i).optInt("userId");
                temp.guardianStatu = parentArr.optJSONObject(i).optString("guardianstatu");
                temp.parentNumber = parentArr.optJSONObject(i).optString("userPhone");
                new GuardianDao(context).insertGuardian(parentId,parentArr.optJSONObject(i).optInt("childId"),temp);
            }
        }catch (Exception ex)
        {
            LogUtil.log(getClass(),"学生添加新监护人，推送解析-异常："+ex.getMessage());
        }

    }

    /**
     * The whole push JSON is forwarded unchanged in the json extra.
     */
    private void handleRemindSign(final Context context, JSONObject json){
        //广播提醒签到
        Intent intent = new Intent("com.jalvitro.parent.action.remind_sign");
        intent.putExtra("json",json.toString());
        context.sendBroadcast(intent);
    }

}
