/*
 * Only refreshes the launcher badge from locally stored data when the push-handling service cannot
 * be started.
 */
package com.jalvitro.parent.util;

import android.content.Context;

/**
 * 应用级的辅助方法
 */
public class AppUtil {

    /**
     * 推送处理服务启动失败（后台不允许启动服务）时，只按本地数据刷新应用图标的未读数，
     * 与小米、华为推送服务启动失败时相同
     */
    public static void handleServiceStartFailure(Context context) {
        BadgeHelper.refreshBadge(context);
    }
}
