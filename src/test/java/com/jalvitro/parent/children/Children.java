package com.jalvitro.parent.children;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalvitro.parent.R;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.util.ConfigPrefs;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Helpers of the children tests: the signed-in state of seeded user 1, and waiting past the screens' delayed steps. */
final class Children {
    private Children() {
    }

    static Context signIn() {
        Context ctx = RuntimeEnvironment.getApplication();
        ConfigPrefs.putInt(ctx, PrefKeys.CHILD_ID, 1);
        ConfigPrefs.putString(ctx, PrefKeys.LOGIN_NAME, "13800000001");
        ConfigPrefs.putString(ctx, PrefKeys.PARENT_TYPE_ID, "1");
        return ctx;
    }

    /** Waits for the condition while the main looper's clock moves on (the screens close after a delay). */
    static void until(String what, BooleanSupplier condition) {
        TestSupport.waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** The guardian row of user userId for the student on the server, or null. */
    static JsonObject guardianRow(int userId, int studentId) {
        for (JsonElement e : Backend.get().table("guardians")) {
            JsonObject g = e.getAsJsonObject();
            if (g.get("userId").getAsInt() == userId && g.get("studentId").getAsInt() == studentId) {
                return g;
            }
        }
        return null;
    }

    /** The text of the screens' loading/result popup (ToastManager.showLoading). */
    static String loadingText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text)).getText().toString();
    }
}
