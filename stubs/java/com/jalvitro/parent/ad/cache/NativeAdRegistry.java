// Stand-in for the native-ad SDK's ad cache (older name): no ad is ever cached, so there is nothing to remove.
package com.jalvitro.parent.ad.cache;

public final class NativeAdRegistry {
    private NativeAdRegistry() {
    }

    public static void remove(int slot) {
    }
}
