/*
 * Receives app broadcasts while ClassActivity is open and routes them by action string onto that
 * activity's state. Chat and notice arrivals for the shown child and class consume the ordered
 * broadcast and call requestMessages(true, 0). Silent pushes go by messageState to the activity's
 * sign, empty and revoke handlers. Remind-sign and reply-permission pushes each patch the first
 * matching message in place. Pushes naming another child or class are ignored, and parse errors
 * are logged and reported rather than thrown.
 */
package com.jalvitro.parent.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvitro.parent.api.AppErrorLogApi;
import com.jalvitro.parent.bean.ClassMessageMix;
import com.jalvitro.parent.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

class ClassMessageReceiver extends BroadcastReceiver {

    final ClassActivity activity;

    ClassMessageReceiver(ClassActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast with no action cannot be routed, so it is dropped.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        if ("com.jalvitro.parent.action.chat_received".equals(action)
                || "com.jalvitro.parent.action.notification_received".equals(action)) {
            // Missing extras read as 0, which only match when the activity's own ids are 0.
            int childId = intent.getIntExtra("studentId", 0);
            int classId = intent.getIntExtra("classId", 0);
            // A broadcast for another child or class is not aborted, so it continues to the
            // remaining receivers of the ordered broadcast.
            if (activity.childId == childId && activity.classInfo.classId == classId) {
                // 有序广播
                setResultCode(0);
                // 终止广播
                abortBroadcast();
                // 在页面的本地消息
                activity.requestMessages(true, 0);
            }
        } else if ("com.jalvitro.parent.action.silence _message".equals(action)) { // 通知
            String json = intent.getStringExtra("json");
            try {
                JSONObject result = new JSONObject(json);
                int messageState = result.optInt("messageState");
                // Only states 9, 10 and 11 are acted on; any other state is ignored.
                switch (messageState) {
                    // 签名成功
                    case 9:
                        activity.handleSignPush(activity.getApplicationContext(), result);
                        break;
                    // 无事件
                    case 10:
                        activity.handleEmptyPush(activity.getApplicationContext(), result);
                        break;
                    // 撤销通知
                    case 11:
                    	// The revoke handler gets the receiver's context, while the other two
                    	// handlers get the application context.
                    	activity.handleRevokePush(context, result);
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                LogUtil.log(getClass(), "接收到推送（通知）信息-异常：" + e.getMessage());
                AppErrorLogApi request = new AppErrorLogApi(activity.getApplicationContext());
                request.logError(getClass().getName(), "receiver", e.getMessage(),
                        activity.displayUtil.getVersionName(context), "silence_message（通知）");
            }
        } else if ("com.jalvitro.parent.action.remind_sign".equals(action)) { // 签字提醒
            try {
                String json = intent.getStringExtra("json");
                JSONObject result = new JSONObject(json);
                int childId = result.optInt("studentId");
                int classId = result.optInt("classId");
                // Messages are matched by noteId. Only the first match is updated and redrawn, and
                // the method then returns.
                if (activity.childId == childId && activity.classInfo.classId == classId) {
                    int noteId = result.optInt("noteId");
                    for (int i = 0; i < activity.messages.size(); i++) {
                        ClassMessageMix n = activity.messages.get(i);
                        if (n.noteId == noteId) {
                            // 更新签字提醒状态
                            n.remindSignature = result.optInt("signatureType");
                            activity.adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.log(getClass(), "接收到推送（签字提醒）信息-异常：" + e.getMessage());
                if (e != null) {
                    AppErrorLogApi request = new AppErrorLogApi(activity.getApplicationContext());
                    request.logError(getClass().getName(), "receiver", e.getMessage(),
                            activity.displayUtil.getVersionName(context), "messageState = 18（签字提醒）");
                }
            }
        } else if ("com.jalvitro.parent.action.replayable".equals(action)) { // 是否可回复
            try {
                String json = intent.getStringExtra("json");
                JSONObject result = new JSONObject(json);
                // Reply permission is applied only when the push names this parent, child and
                // class together.
                if (result.optInt("userId") == activity.parentId
                        && result.optInt("studentId") == activity.childId
                        && result.optInt("classId") == activity.classInfo.classId) {
                    int teacherId = result.optInt("teacherId");
                    for (int i = 0; i < activity.messages.size(); i++) {
                        ClassMessageMix n = activity.messages.get(i);
                        // Only private messages (objType 0) from the named teacher qualify; the
                        // first match wins.
                        if (n.objType == 0
                                && n.teacherId == teacherId) {
                            // The adapter is not notified here, so the change appears only when
                            // the list is next redrawn.
                            n.isReply = result.optInt("isReply");
                            return;
                        }
                    }
                }
            } catch (JSONException e) {
                LogUtil.log(getClass(), "接收到推送（回复）信息-异常：" + e.getMessage());
                if (e != null) {
                    AppErrorLogApi request = new AppErrorLogApi(activity.getApplicationContext());
                    request.logError(getClass().getName(), "receiver", e.getMessage(),
                            activity.displayUtil.getVersionName(context), "messageState = 19（是否可回复）");
                }
            }
        }
    }

}
