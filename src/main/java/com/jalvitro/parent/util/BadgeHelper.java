/*
 * Keeps the app icon badge equal to a stored system-notice count plus the class unread total that
 * ClassDao returns for the current user. Each public method first changes one input: it increments
 * the count in ConfigPrefs, clears it, or writes one class row's unread_num. It then reads both
 * parts again, adds them and passes the sum to BadgeUpdater. The user id comes from PrefKeys.UID,
 * and both the id and the notice count default to 0 when unset.
 */
package com.jalvitro.parent.util;

import android.content.ContentValues;
import android.content.Context;

import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.db.ClassDao;
import com.jalvitro.parent.util.badge.BadgeUpdater;

/**
 * 角标管理辅助类
 * 角标 = 系统通知数 + 班级未读数总和
 *
 */
public class BadgeHelper {

    /**
     * 系统通知数 +1，然后重算总角标
     */
    public static void incrementBadge(Context ctx) {
        // The new count is computed here but stored only below. With 3 stored and 5 class unread,
        // the count becomes 4 and the badge is set to 9.
        int currentSysCount = ConfigPrefs.getInt(ctx, PrefKeys.SYS_NOTICE_COUNT, 0) + 1;

        ClassDao dao = new ClassDao(ctx);
        int myUid = ConfigPrefs.getInt(ctx, PrefKeys.UID, 0);
        int classTotalUnread = dao.getTotalUnreadCount(myUid);

        ConfigPrefs.putInt(ctx, PrefKeys.SYS_NOTICE_COUNT, currentSysCount);

        int total = currentSysCount + classTotalUnread;
        // A sum of zero or below is sent as 0, so a negative total never reaches BadgeUpdater.
        if (total > 0) {
            BadgeUpdater.updateBadge(ctx, total);
        } else {
            BadgeUpdater.updateBadge(ctx, 0);
        }
    }

    /**
     * 系统通知数清零，然后重算总角标
     */
    public static void resetBadge(Context ctx) {
        ConfigPrefs.putInt(ctx, PrefKeys.SYS_NOTICE_COUNT, 0);

        ClassDao dao = new ClassDao(ctx);
        int myUid = ConfigPrefs.getInt(ctx, PrefKeys.UID, 0);
        int classTotalUnread = dao.getTotalUnreadCount(myUid);

        if (classTotalUnread > 0) {
            BadgeUpdater.updateBadge(ctx, classTotalUnread);
        } else {
            BadgeUpdater.updateBadge(ctx, 0);
        }
    }

    /**
     * 更新该班级的 unread_num 数据库值，然后重算总角标
     */
    public static void updateUnreadCount(Context ctx, int groupId, int schoolId, int unreadNum) {
        int myUid = ConfigPrefs.getInt(ctx, PrefKeys.UID, 0);

        // 更新数据库
        ContentValues values = new ContentValues();
        values.put("unread_num", unreadNum);
        // The row is picked by uid, school id and group id. The total below is read only after
        // this write call returns, which lets the new unreadNum count toward the badge.
        new ClassDao(ctx).updateClass(myUid, schoolId, groupId, values);

        int sysCount = ConfigPrefs.getInt(ctx, PrefKeys.SYS_NOTICE_COUNT, 0);
        int classTotalUnread = new ClassDao(ctx).getTotalUnreadCount(myUid);

        int total = sysCount + classTotalUnread;
        if (total > 0) {
            BadgeUpdater.updateBadge(ctx, total);
        } else {
            BadgeUpdater.updateBadge(ctx, 0);
        }
    }

    /**
     * 刷新总角标（从数据库重新计算）
     */
    public static void refreshBadge(Context ctx) {
        int myUid = ConfigPrefs.getInt(ctx, PrefKeys.UID, 0);
        int sysCount = ConfigPrefs.getInt(ctx, PrefKeys.SYS_NOTICE_COUNT, 0);

        int classTotalUnread = new ClassDao(ctx).getTotalUnreadCount(myUid);
        int total = sysCount + classTotalUnread;

        if (total > 0) {
            BadgeUpdater.updateBadge(ctx, total);
        } else {
            BadgeUpdater.updateBadge(ctx, 0);
        }
    }

}
