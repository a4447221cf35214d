/*
 * Signs and sends a phone-number change. submitPhoneUpdate takes the verification code, new
 * number, app version and timestamp and adds the stored user id and login name. It signs those six
 * fields in a key-sorted map under user/updateUserPhoneNumber, then starts a RequestTask running
 * an UpdatePhoneNumberTask that posts them with the signature.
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
 * 修改手机号请求 - 修改/验证手机号。
 */
public class UpdatePhoneNumberRequest {

    /** 回调接口 */
    public interface Callback {
        void onSuccess();
        void onError(String msg);
        void onComplete();
    }

    Context context;

    /**
     * 构造修改手机号请求实例。
     *
     * @param context Android 上下文（Activity 或 Application）
     */
    public UpdatePhoneNumberRequest(Context context) {
        this.context = context;
    }

    /**
     * 异步提交修改手机号请求。
     *
     * @param randomNumber   验证码
     * @param newPhoneNumber 新手机号码
     * @param systemVersion  应用版本号
     * @param unixTimeStamp  Unix时间戳
     * @param callback       异步回调
     */
    public void submitPhoneUpdate(String randomNumber, String newPhoneNumber,
                                   String systemVersion, int unixTimeStamp,
                                   final Callback callback) {
        // 从缓存中获取用户ID和登录名
        final int userId = ConfigPrefs.getInt(context, PrefKeys.USER_ID, 0);
        // Read from preferences at call time, like userId above, so the signature and the form
        // both carry the currently stored identity.
        final String loginName = ConfigPrefs.getString(context, PrefKeys.LOGIN_NAME, "");

        // 准备请求参数
        Map<String, String> mapP = new TreeMap<>();
        // Keys sort as applyTime, loginName, newPhoneNumber, randomNumber, systemVersion, userId
        // before SignUtil sees them.
        mapP.put("userId", String.valueOf(userId));
        mapP.put("loginName", loginName);
        mapP.put("randomNumber", randomNumber);
        mapP.put("newPhoneNumber", newPhoneNumber);
        mapP.put("systemVersion", systemVersion);
        mapP.put("applyTime", String.valueOf(unixTimeStamp));

        // 生成签名
        final String SIGNATURENAME = "user/updateUserPhoneNumber";
        String signature = SignUtil.signParams(mapP, SIGNATURENAME);

        // 提交请求
        new RequestTask(context, new UpdatePhoneNumberTask(
                this, callback, userId, loginName, randomNumber, newPhoneNumber,
                systemVersion, unixTimeStamp, signature)).start();
    }
}
