/*
 * Listens for boot, connectivity change, screen on/off and JPush broadcasts, and routes each one
 * to services, local storage or an activity. The four system events all start the same two
 * services: GrayService and WakeReceiver.WakeNotifyService. A custom JPush message is unwrapped
 * from a two-level JSON payload and dispatched on its messageState value. An arriving notification
 * is forwarded whole to JpushTaskService, which unwraps the same payload. Tapping a notification
 * opens an entry screen chosen from the stored user type. Any exception inside onReceive is caught
 * and logged, so a bad broadcast is dropped without reaching the system.
 */
package com.jalvitro.parent.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.jalvitro.parent.config.Constants;
import com.jalvitro.parent.activity.MainActivity;
import com.jalvitro.parent.activity.WelcomeActivity;
import com.jalvitro.parent.bean.Guardian;
import com.jalvitro.parent.db.GuardianDao;
import com.jalvitro.parent.service.GrayService;
import com.jalvitro.parent.service.JpushTaskService;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.ConfigPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

public class JpushTaskReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action throws at the first equals call and lands in the catch, so nothing is
        // started for it.
        try {
            if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {// 开机了
                LogUtil.log(getClass(), "开机了................");
                // Calling startService on a service that is already running delivers another
                // onStartCommand to it rather than creating a second instance, so repeated events
                // are harmless.
                Intent grayService = new Intent(context, GrayService.class);
                context.startService(grayService);
                Intent pollService = new Intent(context, WakeReceiver.WakeNotifyService.class);
                context.startService(pollService);
            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {// 网变了
                LogUtil.log(getClass(), "网变了................");
                Intent grayService = new Intent(context, GrayService.class);
                context.startService(grayService);
                Intent pollService = new Intent(context, WakeReceiver.WakeNotifyService.class);
                context.startService(pollService);
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {// 屏亮了
                LogUtil.log(getClass(), "屏亮了................");
                Intent grayService = new Intent(context, GrayService.class);
                context.startService(grayService);
                Intent pollService = new Intent(context, WakeReceiver.WakeNotifyService.class);
                context.startService(pollService);
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {// 屏哑了
                LogUtil.log(getClass(), "\u5c4f\u54a9\u4e86................");
                Intent grayService = new Intent(context, GrayService.class);
                context.startService(grayService);
                Intent pollService = new Intent(context, WakeReceiver.WakeNotifyService.class);
                context.startService(pollService);
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                LogUtil.log(getClass(), "接收到推送下来的自定义消息................");

                Bundle bundle = intent.getExtras();
                // The payload is double-encoded. The EXTRA_EXTRA extra is a JSON string whose own
                // "EXTRA_EXTRA" field is another JSON string. If either level is missing or
                // malformed, the parse throws and the outer catch logs it.
                JSONObject jsonObject = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                jsonObject = new JSONObject(jsonObject.optString("EXTRA_EXTRA"));
                // optInt yields 0 when messageState is absent, and 0 matches no case here, so such
                // messages are ignored by this receiver.
                int messageState = jsonObject.optInt("messageState");
                switch (messageState) {
                    case 13://学生添加新监护人

                        addGuardians(context, jsonObject);
                        break;
                    case 14:
                        JSONObject studentJson = jsonObject.optJSONObject("studentJson");
                        // The extras use the keys sId and cId, not the studentId and classId keys
                        // used by JpushTaskService's broadcasts, so listeners must read these
                        // names.
                        Intent guardianIntent = new Intent("com.jalvitro.parent.action.parent_send_message");
                        guardianIntent.putExtra("sId", studentJson.optInt("studentId"));
                        guardianIntent.putExtra("cId", studentJson.optInt("classId"));
                        context.sendBroadcast(guardianIntent);
                        break;
                }
            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED
                    .equals(intent.getAction())) {// 接收到推送下来的通知
                LogUtil.log(getClass(), "接收到推送下来的通知................");
                Intent jpushTaskService = new Intent(context,
                        JpushTaskService.class);
                // The whole extras bundle is passed on so the service can repeat the same
                // two-level parse itself.
                jpushTaskService.putExtras(intent.getExtras());
                context.startService(jpushTaskService);
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED //极光推送，点击通知
                    .equals(intent.getAction())) {
                openLaunchActivity(context, intent.getExtras());

            }
        } catch (Exception e) {
            LogUtil.log(getClass(), "解析极光推送数据异常" + e.getMessage());
        }

    }


    /**
     * 学生添加新的监护人
     */
    private void addGuardians(Context context, JSONObject jsonObject) {
        try {
            // Each array element yields one guardian, stored under that element's childId and the
            // USER_TYPE from prefs. The default of 0 applies when none is stored. An exception
            // here is caught locally, and rows inserted before it remain stored.
            JSONArray parentInfoArray = jsonObject.optJSONArray("parentInfo");
            int userType = ConfigPrefs.getInt(context, Constants.USER_TYPE, 0);
            for (int i = 0; i < parentInfoArray.length(); i++) {
                Guardian guardian = new Guardian();
                guardian.userId = parentInfoArray.optJSONObject(i).optInt("userId");
                guardian.guardianStatu = parentInfoArray.optJSONObject(i).optString("guardianstatu");
                guardian.parentNumber = parentInfoArray.optJSONObject(i).optString("userPhone");
                new GuardianDao(context).insertGuardian(userType, parentInfoArray.optJSONObject(i).optInt("childId"), guardian);
            }
        } catch (Exception e) {
            LogUtil.log(getClass(), "学生添加新监护人，解析极光-异常：" + e.getMessage());
        }
    }

    /**
     * 打开启动界面
     */
    private void openLaunchActivity(Context context, Bundle bundle) {
        Intent mIntent;
        // A stored USER_TYPE above 0 opens MainActivity. The default 0 opens WelcomeActivity. The
        // notification extras are passed on either way.
        int userType = ConfigPrefs.getInt(context, Constants.USER_TYPE, 0);
        if (userType > 0) {
            mIntent = new Intent(context, MainActivity.class);
        } else {
            mIntent = new Intent(context, WelcomeActivity.class);
        }
        mIntent.putExtras(bundle);
        // NEW_TASK is needed because a receiver's context is not an Activity. CLEAR_TOP removes
        // activities above an existing instance of the target.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(mIntent);
    }
}
