/*
 * Receives JPush broadcasts, and its branch depends on the intent action. A registration ID is
 * saved for targeted pushes. A custom message is unwrapped from a doubly nested JSON string, then
 * sent out by messageState, in the same way as HuaWeiReceiver. A received notification passes its
 * inner payload string straight to PushMessageTaskService, so here the service starts on arrival
 * and not on open. An opened notification launches the entry screen carrying all the push extras.
 * Every failure in these branches is caught and logged once at the end of onReceive.
 */
package com.jalvitro.parent.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.jalvitro.parent.activity.MainActivity;
import com.jalvitro.parent.activity.WelcomeActivity;
import com.jalvitro.parent.bean.Guardian;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.db.GuardianDao;
import com.jalvitro.parent.push.PushMessageTaskService;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.PushIdHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class JpushReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                //接收到设备的RegId，便于之后通过RegId给指定设备推送
                PushIdHelper.saveJpushId(context, intent.getExtras().getString(JPushInterface.EXTRA_REGISTRATION_ID));
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                //接收到的自定义消息，通过messageState区分控制
                LogUtil.log(getClass(), "接收到推送下来的自定义消息................");
                // EXTRA_EXTRA holds a JSON string, and its own "EXTRA_EXTRA" field holds a second
                // JSON string, so the data is parsed twice. If the inner field is missing, the
                // second parse throws and the outer catch logs it.
                JSONObject json=new JSONObject(intent.getExtras().getString(JPushInterface.EXTRA_EXTRA));
                json=new JSONObject(json.optString("EXTRA_EXTRA"));
                int messageState=json.optInt("messageState");
                Intent it;
                // This uses the same states and actions as HuaWeiReceiver.onPushMsg, and unknown
                // or missing states do nothing.
                switch (messageState){
                    case 9:
                    case 10:
                    case 11:
                        it = new Intent("com.jalvitro.parent.action.silence _message");
                        it.putExtra("json", json.toString());
                        context.sendBroadcast(it);
                        break;
                    case 13:
                        addGuardians(context,json);
                        break;
                    case 14:
                        // A missing studentJson makes the lines below throw, and the outer catch
                        // logs it.
                        JSONObject student=json.optJSONObject("studentJson");
                        it=new Intent("com.jalvitro.parent.action.parent_send_message");
                        it.putExtra("sId",student.optInt("studentId"));
                        it.putExtra("cId",student.optInt("classId"));
                        context.sendBroadcast(it);
                        break;
                    case 19:
                        it = new Intent("com.jalvitro.parent.action.replayable");
                        it.putExtra("json", json.toString());
                        context.sendBroadcast(it);
                        break;
                }
            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                //接收到的通知
                LogUtil.log(getClass(), "接收到推送下来的通知................");
                Intent mIntent = new Intent(context, PushMessageTaskService.class);
                JSONObject json=new JSONObject(intent.getExtras().getString(JPushInterface.EXTRA_EXTRA));
                // The inner payload is passed on as unparsed text, and the service must parse it.
                mIntent.putExtra("json",json.optString("EXTRA_EXTRA"));
                context.startService(mIntent);
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                //点击通知的响应动作
                //打开入口Activity
                openHomeWithExtras(context, intent.getExtras());
            }
        } catch (Exception e){
            LogUtil.log(getClass(), "解析极光推送数据异常"+e.getMessage());
        }
    }

    /**
     * Inserts one guardian row per parentInfo entry, under the logged-in user and the entry's
     * childId. A missing array or a failure partway through stops the loop and is only logged.
     */
    private void addGuardians(Context context, JSONObject json){
        try{
            JSONArray json_guardians=json.optJSONArray("parentInfo");
            int currentUserId=ConfigPrefs.getInt(context, PrefKeys.USER_ID, 0);
            for(int i=0;i<json_guardians.length();i++){
                Guardian guardian=new Guardian();
                guardian.userId=json_guardians.optJSONObject(i).optInt("userId");
                guardian.guardianStatu=json_guardians.optJSONObject(i).optString("guardianstatu");
                guardian.parentNumber=json_guardians.optJSONObject(i).optString("userPhone");
                new GuardianDao(context).insertGuardian(currentUserId,json_guardians.optJSONObject(i).optInt("childId"),guardian);
            }
        }catch (Exception e){
            LogUtil.log(getClass(), "学生添加新监护人，解析极光-异常：" + e.getMessage());
        }
    }

    /**
     * Switch to appropriate entry Activity.
     */
    private void openHomeWithExtras(Context context, Bundle bundle) {
        Intent launch;
        if(ConfigPrefs.getInt(context, PrefKeys.USER_ID, 0)>0){
            launch=new Intent(context, MainActivity.class);
        }else{
            launch = new Intent(context, WelcomeActivity.class);
        }
        // Copies every extra from the JPush intent so the opened activity can read the
        // notification data.
        launch.putExtras(bundle);
        // NEW_TASK is required when starting an activity from a receiver context.
        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(launch);
    }
}
