package com.jalvitro.parent.util.badge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.List;

public class BadgeUpdater {

    /**
     * Chooses one badge writer by Build.MANUFACTURER, compared ignoring case. OPPO needs no
     * launcher activity name, but every other branch does, and nothing is written when that name
     * can't be found.
     */
    public static void updateBadge(Context context,int badgeCount){
        if (Build.MANUFACTURER.equalsIgnoreCase("OPPO")){
            new OppoBadge().setBadgeCount(context,badgeCount);
        }else{
            String launcherActivityName = getLauncherActivity(context);
            if (launcherActivityName != null){
                if (Build.MANUFACTURER.equalsIgnoreCase("samsung")){
                    SamsungBadge.setBadgeCount(context,badgeCount,launcherActivityName);
                }else if (Build.MANUFACTURER.equalsIgnoreCase("vivo")){
                    VivoBadge.setBadgeCount(context,badgeCount,launcherActivityName);
                }else if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")){
                    HuaweiBadge.setBadgeCount(context,badgeCount,launcherActivityName);
                }else{
                    // Any other manufacturer gets both writers, one after the other.
                    MiuiBadge.showMiuiBadge(context,badgeCount,launcherActivityName);
                    ShortcutBadge.setBadgeCount(context,badgeCount,launcherActivityName);
                }
            }
        }
    }

    /**
     * Returns the class name of the first MAIN/LAUNCHER activity whose package matches this app,
     * ignoring case. Returns null for a null context or when nothing matches.
     */
    private static String getLauncherActivity(Context context) {
        if (context != null) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
            for (ResolveInfo resolveInfo : resolveInfoList) {
                if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
                    return resolveInfo.activityInfo.name;
                }
            }
        }
        return null;
    }

}
