// Stand-in for the native-ad SDK's ad manager (splash and native slots): there is no ad service, so every
// request is answered on the main thread with state 0 (no ad) and nothing is shown.
package com.jalvitro.parent.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public final class AdManager {
    /** State reported when no ad can be shown. */
    public static final int STATE_NO_AD = 0;

    private AdManager() {
    }

    /** Full-screen splash ad into the container. */
    public static void show(Activity activity, RelativeLayout container, AdListener listener) {
        noAd(0, listener);
    }

    /** Native ad of the given slot, width in px. */
    public static void loadNativeAd(int slot, Activity activity, RelativeLayout container, int index, int width, AdListener listener) {
        noAd(index, listener);
    }

    public static void stop() {
    }

    static void noAd(int which, AdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onStateChanged(which, STATE_NO_AD));
    }
}
