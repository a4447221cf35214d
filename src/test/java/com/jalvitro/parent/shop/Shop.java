package com.jalvitro.parent.shop;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.util.ConfigPrefs;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Helpers of the shop tests: the signed-in state of seeded user 1, and waiting past the screens' delayed steps. */
final class Shop {
    private Shop() {
    }

    static Context signIn() {
        Context ctx = RuntimeEnvironment.getApplication();
        ConfigPrefs.putInt(ctx, PrefKeys.CHILD_ID, 1);
        ConfigPrefs.putString(ctx, PrefKeys.LOGIN_NAME, "13800000001");
        ConfigPrefs.putString(ctx, PrefKeys.PARENT_TYPE_ID, "1");
        return ctx;
    }

    /** Waits for the condition while the main looper's clock moves on. */
    static void until(String what, BooleanSupplier condition) {
        TestSupport.waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }
}
