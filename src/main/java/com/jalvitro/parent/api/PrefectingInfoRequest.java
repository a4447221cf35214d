/*
 * Signs and sends the completing-information form. submitPrefectingInfo reads the stored user id
 * and login name and joins them with the nine caller values in a key-sorted map. It has SignUtil
 * sign the map under user/prefectingInfomation, then starts a RequestTask running a
 * PrefectingInfoTask that posts the same eleven fields plus the signature.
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
 * Prefecting info request - 完善信息接口。
 */
public class PrefectingInfoRequest {

    /** 回调接口 */
    public interface Callback {
        void onSuccess();
        void onError(String msg);
        void onComplete();
    }

    Context context;

    /**
     * 构造完善信息请求实例。
     *
     * @param context Android 上下文（Activity 或 Application）
     */
    public PrefectingInfoRequest(Context context) {
        this.context = context;
    }

    /**
     * 提交完善信息请求。
     * studentId, childName, studentCode, classId, guardianStatu,
     * selectedStudentId, applyType
     */
    public void submitPrefectingInfo(int studentId, String childName,
                                     String studentCode, int classId,
                                     String guardianStatu,
                                     int selectedStudentId,
                                     String systemVersion,
                                     int unixTimeStamp,
                                     String applyType,
                                     final Callback callback) {
        // Read at call time: these stored values, not caller arguments, identify the user in both
        // the signature and the form.
        int userId = ConfigPrefs.getInt(context, PrefKeys.USER_ID, 0);
        String loginName = ConfigPrefs.getString(context, PrefKeys.LOGIN_NAME, "");

        // TreeMap hands SignUtil the eleven entries sorted by key, applyTime first and userId
        // last, whatever the insertion order.
        Map<String, String> mapP = new TreeMap<>();
        mapP.put("userId", String.valueOf(userId));
        mapP.put("loginName", loginName);
        mapP.put("classId", String.valueOf(classId));
        mapP.put("guardianStatu", guardianStatu);
        mapP.put("childName", childName);
        mapP.put("studentCode", studentCode);
        mapP.put("studentId", String.valueOf(studentId));
        mapP.put("applyType", applyType);
        mapP.put("selectedStudentId", String.valueOf(selectedStudentId));
        mapP.put("systemVersion", systemVersion);
        // unixTimeStamp is signed and sent under the key applyTime.
        mapP.put("applyTime", String.valueOf(unixTimeStamp));

        final String SIGNATURENAME = "user/prefectingInfomation";
        String signature = SignUtil.signParams(mapP, SIGNATURENAME);

        // The constructor's parameter order (classId, guardianStatu, childName, ...) differs from
        // this method's. Several of these are Strings, so a swap still compiles and changes what
        // is posted.
        new RequestTask(context, new PrefectingInfoTask(
                this, callback, userId, loginName, classId, guardianStatu,
                childName, studentCode, studentId, applyType,
                selectedStudentId, systemVersion, unixTimeStamp, signature)).start();
    }
}
