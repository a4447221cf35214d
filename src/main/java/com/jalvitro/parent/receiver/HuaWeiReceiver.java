/*
 * Handles callbacks from the Huawei push agent. It stores the device token, and reads each
 * pass-through message as UTF-8 JSON. The messageState field of that message then selects either
 * an in-app broadcast or a guardian insert into the local database. When the user opens a
 * notification or taps one of its buttons, the payload goes to PushMessageTaskService, and then
 * the main or welcome screen opens depending on whether a user ID is stored. The message handling
 * matches JpushReceiver case by case.
 */
package com.jalvitro.parent.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;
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

public class HuaWeiReceiver extends PushEventReceiver {
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        // Saves the token so the server can later target this device through Huawei push.
        PushIdHelper.saveHuaweiId(context,token);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // The raw bytes are decoded as UTF-8. Malformed JSON throws, and the catch below only
            // logs it.
            JSONObject json=new JSONObject(new String(msg,"UTF-8"));
            // A missing messageState reads as 0, which matches no case, so such messages are
            // dropped silently. Any other value not listed below is ignored the same way.
            int messageState=json.optInt("messageState");
            Intent intent;
            switch (messageState){
                case 9:
                case 10:
                case 11:
                    // States 9, 10 and 11 all forward the whole JSON text under the extra "json";
                    // receivers tell them apart by reading messageState again.
                    intent = new Intent("com.jalvitro.parent.action.silence _message");
                    intent.putExtra("json", json.toString());
                    context.sendBroadcast(intent);
                    break;
                case 13:
                    // Writes the guardians listed in parentInfo for the logged-in user.
                    addGuardians(context,json);
                    break;
                case 14:
                    // A missing studentJson leaves student null, so the next lines throw; the
                    // outer catch logs it and no broadcast is sent.
                    JSONObject student=json.optJSONObject("studentJson");
                    intent=new Intent("com.jalvitro.parent.action.parent_send_message");
                    intent.putExtra("sId",student.optInt("studentId"));
                    intent.putExtra("cId",student.optInt("classId"));
                    context.sendBroadcast(intent);
                    break;
                case 19:
                    intent = new Intent("com.jalvitro.parent.action.replayable");
                    intent.putExtra("json", json.toString());
                    context.sendBroadcast(intent);
                    break;
            }
        }catch (Exception e){
            LogUtil.log(getClass(),"解析华为消息异常");
        }
        // Returns false for every message, whether or not it was handled.
        return false;
    }

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        // Only notification opens and button clicks lead to the service and the screen launch;
        // every event still reaches super.onEvent below.
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            try{
                // pushMsg holds a JSON array; the payload is the MSG_CONTENT object of its first
                // element.
                JSONObject json=new JSONArray(extras.getString("pushMsg")).optJSONObject(0).optJSONObject("MSG_CONTENT");
                Intent intent = new Intent(context,PushMessageTaskService.class);
                intent.putExtra("json",json.toString());
                context.startService(intent);
            }catch (Exception e){}
            launchHome(context);
        }
        super.onEvent(context, event, extras);
    }
    /**
     * Inserts each guardian under the current user and that entry's childId. An exception partway
     * stops the loop, but rows already inserted stay.
     */
    private void addGuardians(Context context, JSONObject json){
        try{
            // Returns null when parentInfo is absent, and length() then throws into the catch.
            JSONArray json_guardians=json.optJSONArray("parentInfo");
            // Is 0 when nobody is logged in, and the rows are then stored under user 0.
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
    private void launchHome(Context context) {
        Intent launch;
        // A stored positive user ID counts as logged in; 0 or a negative ID sends the user to the
        // welcome screen.
        if(ConfigPrefs.getInt(context, PrefKeys.USER_ID, 0)>0){
            launch=new Intent(context, MainActivity.class);
        }else{
            launch = new Intent(context, WelcomeActivity.class);
        }
        // NEW_TASK is needed because a receiver context is not an Activity. CLEAR_TOP removes any
        // activities above an existing instance of the target.
        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(launch);
    }
}
