/*
 * Signs and sends a change to a child's guardian status. submitGuardianStatus reads the stored
 * user id and login name and puts them with childId, guardianStatu, systemVersion and the
 * timestamp into a key-sorted map. It signs that map with SignUtil under
 * child/updateChildGuardianStatu, then starts a RequestTask running an UpdateGuardianStatuTask
 * that posts those six fields plus the signature.
 */
package com.jalvitro.parent.api;

import android.content.Context;

import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.task.RequestTask;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.SignUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * Update guardian status request - 更新监护人状态接口。
 */
public class UpdateGuardianStatuRequest {

    /** 回调接口 */
    public interface Callback {
        void onSuccess();
        void onError(String msg);
        void onComplete();
    }

    Context context;

    /**
     * 构造监护人状态更新请求实例。
     *
     * @param context Android 上下文（Activity 或 Application）
     */
    public UpdateGuardianStatuRequest(Context context) {
        this.context = context;
    }

    /**
     * 提交更新监护人状态请求。
     * childId, guardianStatu
     */
    public void submitGuardianStatus(int childId, String guardianStatu,
                                     String systemVersion, int unixTimeStamp,
                                     final Callback callback) {
        int userId = ConfigPrefs.getInt(context, PrefKeys.USER_ID, 0);
        String loginName = ConfigPrefs.getString(context, PrefKeys.LOGIN_NAME, "");

        // TreeMap orders the keys as applyTime, childId, guardianStatu, loginName, systemVersion,
        // userId before SignUtil sees them.
        Map<String, String> mapP = new TreeMap<>();
        mapP.put("userId", String.valueOf(userId));
        mapP.put("loginName", loginName);
        mapP.put("childId", String.valueOf(childId));
        mapP.put("guardianStatu", guardianStatu);
        mapP.put("systemVersion", systemVersion);
        mapP.put("applyTime", String.valueOf(unixTimeStamp));

        final String SIGNATURENAME = "child/updateChildGuardianStatu";
        String signature = SignUtil.signParams(mapP, SIGNATURENAME);

        // UpdateGuardianStatuTask takes signature before systemVersion and the timestamp, so this
        // argument order has to match its constructor exactly.
        new RequestTask(context, new UpdateGuardianStatuTask(
                this, callback, userId, loginName, childId, guardianStatu,
                signature, systemVersion, unixTimeStamp)).start();
    }
}
