/*
 * Keeps the registration ids of several push services (JPush, Getui, Xiaomi, Huawei) in
 * ConfigPrefs and hands out the one the device should use. The getters combine the cached value
 * with the service SDK in different orders, and the save methods store ids that the services
 * deliver later. getPushChannel and getPushId both pick Xiaomi on Xiaomi-made devices and JPush
 * elsewhere, so a channel code and an id taken together match.
 */
package com.jalvitro.parent.util;

import android.content.Context;
import android.os.Build;

import cn.jpush.android.api.JPushInterface;

import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.request.ClientSocketPusher;
import com.igexin.sdk.PushManager;

/**
 * 各个推送通道的id工具类
 */
public class PushIdHelper {

    /**
     * 获取极光ID
     */
    static String getJpushId(Context context) {
        // Cache first: the SDK is asked only when no id is stored, and a non-empty SDK answer is
        // cached so later calls skip the SDK.
        String JPushId = ConfigPrefs.getString(context, PrefKeys.JPUSH_ID_KEY, "");
        if (JPushId.equals("")) {
            JPushId = JPushInterface.getRegistrationID(context);
            if (!JPushId.equals("")) {
                ConfigPrefs.putString(context, PrefKeys.JPUSH_ID_KEY, JPushId);
            }
        }
        LogUtil.log(PushIdHelper.class, "获取JPUSH_KEY = " + JPushId);
        return JPushId;
    }

    public static void saveJpushId(Context context, String id) {
        // A null context, a null id or an id that is blank after trimming is ignored; an accepted
        // id is stored as given, untrimmed.
        if (context != null && id != null && !id.trim().equals("")) {
            ConfigPrefs.putString(context, PrefKeys.JPUSH_ID_KEY, id);
            LogUtil.log(PushIdHelper.class, "JPUSH_KEY 保存成功");
        }
    }

    /**
     * 获取个推ID
     */
    static String getGetuiId(Context context) {
        // The reverse order from getJpushId: the SDK's current client id wins and overwrites the
        // cache, and the stored id is only a fallback when the SDK has none yet.
        String GETUI_ID = PushManager.getInstance().getClientid(context);
        if (GETUI_ID != null && !GETUI_ID.equals("")) {
            ConfigPrefs.putString(context, PrefKeys.GETUI_ID_KEY, GETUI_ID);
            LogUtil.log(PushIdHelper.class, "个推ID = " + GETUI_ID);
        } else {
            GETUI_ID = ConfigPrefs.getString(context, PrefKeys.GETUI_ID_KEY, "");
            LogUtil.log(PushIdHelper.class, "本地个推ID = " + GETUI_ID);
        }
        return GETUI_ID;
    }

    public static void saveGetuiId(Context context, String id) {
        if (context != null && id != null && !id.trim().equals("")) {
            ConfigPrefs.putString(context, PrefKeys.GETUI_ID_KEY, id);
            LogUtil.log(PushIdHelper.class, "GETUI_ID 保存成功");
        }
    }

    /**
     * 获取小米ID
     */
    public static String getXiaomiId(Context context) {
        String XIAOMI_ID = ConfigPrefs.getString(context, PrefKeys.XIAOMI_ID_KEY, "");
        if (XIAOMI_ID.equals("")) {
            // The SDK is asked only when nothing is cached, and a null or empty answer becomes ""
            // rather than null.
            XIAOMI_ID = com.xiaomi.mipush.sdk.MiPushClient.getRegId(context);
            if (XIAOMI_ID != null && !XIAOMI_ID.equals("")) {
                ConfigPrefs.putString(context, PrefKeys.XIAOMI_ID_KEY, XIAOMI_ID);
            } else {
                XIAOMI_ID = "";
            }
        }
        LogUtil.log(PushIdHelper.class, "获取XIAOMI_ID = " + XIAOMI_ID);
        return XIAOMI_ID;
    }

    public static void saveXiaomiId(Context context, String id) {
        if (context != null && id != null && !id.trim().equals("")) {
            ConfigPrefs.putString(context, PrefKeys.XIAOMI_ID_KEY, id);
            LogUtil.log(PushIdHelper.class, "保存 XIAOMI_ID = " + id);
        }
    }

    /**
     * 获取华为ID
     */
    static String getHuaweiId(Context context) {
        // Returns only what saveHuaweiId has stored; when nothing is stored it calls requestToken
        // and returns "" at once, so an id shows up in a later call only after it has been saved.
        String HUAWEI_ID = ConfigPrefs.getString(context, PrefKeys.HUAWEI_ID_KEY, "");
        if (HUAWEI_ID.equals("")) {
            com.huawei.android.pushagent.api.PushManager.requestToken(context);
        }
        LogUtil.log(PushIdHelper.class, "HUAWEI_ID = " + HUAWEI_ID);
        return HUAWEI_ID;
    }

    public static void saveHuaweiId(Context context, String id) {
        if (context != null && id != null && !id.trim().equals("")) {
            ConfigPrefs.putString(context, PrefKeys.HUAWEI_ID_KEY, id);
            LogUtil.log(PushIdHelper.class, "HUAWEI_ID 保存成功");
        }
    }

    /**
     * vivo 推送的 regId：报给服务器
     */
    public static void registerVivoRegId(Context context, String id) {
        if (context != null && id != null && !id.trim().equals("")) {
            // The vivo id is not cached locally; it is sent straight to ClientSocketPusher
            // together with the fixed value 5.
            ClientSocketPusher.submit(context, id, 5);
            LogUtil.log(PushIdHelper.class, "VIVO_ID = " + id);
        }
    }

    /**
     * 获取推送通道
     * 1：极光— JPUSH
     * 3：小米— XIAOMI
     */
    public static int getPushChannel() {
        // 3 for devices whose manufacturer is "Xiaomi" in any letter case, otherwise 1; e.g.
        // "XIAOMI" gives 3, "HUAWEI" gives 1.
        int PUSH_CHANNEL = 1;
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) { // 小米
            PUSH_CHANNEL = 3;
        }
        return PUSH_CHANNEL;
    }

    /**
     * 获取推送Id号
     */
    public static String getPushId(Context context) {
        // Uses the same manufacturer test as getPushChannel, so a Xiaomi device gets its Xiaomi id
        // and every other device its JPush id; Getui and Huawei ids are never chosen here.
        String pushId = "";
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) { // 小米
            pushId = getXiaomiId(context);
        } else {
            pushId = getJpushId(context);
        }
        return pushId;
    }
}
