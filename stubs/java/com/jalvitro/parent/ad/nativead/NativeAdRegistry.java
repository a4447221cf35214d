// Stand-in for the native-ad SDK's registry of loaded slots: no ad is ever loaded, so there is nothing to release.
package com.jalvitro.parent.ad.nativead;

public final class NativeAdRegistry {
    private NativeAdRegistry() {
    }

    public static void release(int slot) {
    }
}
