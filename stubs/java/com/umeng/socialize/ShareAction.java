// Stand-in for Umeng Share's ShareAction: no share SDK or WeChat here, so a share ends in onError unless a test sets installed.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    /** Whether the share target's app is on the phone; false here, and only a test's own call sets it. */
    public static boolean installed;
    /** The last share sent, for a test to read. */
    public static ShareAction last;

    public SHARE_MEDIA platform;
    public UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /** Answers on the main thread, as the SDK does once the target app returns. */
    public void share() {
        last = this;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (installed) {
                listener.onResult(platform);
            } else {
                listener.onError(platform, new Throwable("2008 没有安装应用"));
            }
        });
    }
}
