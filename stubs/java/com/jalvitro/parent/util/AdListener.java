// Stand-in for the native-ad SDK's state listener (which slot, which state; 3 = ad shown, 0 = no ad).
package com.jalvitro.parent.util;

public interface AdListener {
    void onStateChanged(int which, int state);
}
