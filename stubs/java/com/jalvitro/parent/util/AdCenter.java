// Stand-in for the native-ad SDK's entry class (older name, nesting its manager and listener): no ad service,
// every request is answered with state 0 (no ad), as util.AdManager does.
package com.jalvitro.parent.util;

import android.app.Activity;
import android.widget.RelativeLayout;

public final class AdCenter {
    private AdCenter() {
    }

    public interface AdListener {
        void onStateChanged(int which, int state);
    }

    public static final class AdManager {
        private AdManager() {
        }

        public static void loadNativeAd(int slot, Activity activity, RelativeLayout container, int index, int width, AdListener listener) {
            com.jalvitro.parent.util.AdManager.noAd(index, listener::onStateChanged);
        }

        public static void destroy() {
        }
    }
}
