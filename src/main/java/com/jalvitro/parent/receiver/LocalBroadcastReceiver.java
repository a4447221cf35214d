/*
 * Listens for broadcasts and reacts only to a system locale change; every other action is just
 * logged. On a locale change it starts PerformBroadcastingMissionService with event_broadcast set
 * to 1 and a language code taken from the current locale.
 */
package com.jalvitro.parent.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvitro.parent.service.PerformBroadcastingMissionService;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.LogUtil;

/**
 * 本地广播接收器
 */

public class LocalBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            LogUtil.log(this.getClass(), "收到广播 " + action);
            // A null action throws here and, like any other failure, is only logged by the catch
            // below.
            if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                String language = AndroidUtil.getLanguage(context);
                LogUtil.log(this.getClass(), "当前语言环境：" + language);
                Intent serviceIntent = new Intent(context, PerformBroadcastingMissionService.class);
                serviceIntent.putExtra("event_broadcast", 1);
                // Any language value starting with zh maps to "1"; every other value, for example
                // one starting with en, maps to "2".
                if (language.startsWith("zh")) {
                    serviceIntent.putExtra("language", "1");
                } else {
                    serviceIntent.putExtra("language", "2");
                }
                context.startService(serviceIntent);
            }
        } catch (Exception e) {
            LogUtil.log(this.getClass(), "parse LocalBroadcastReceiver failed：" + e.getMessage());
        }
    }
}
