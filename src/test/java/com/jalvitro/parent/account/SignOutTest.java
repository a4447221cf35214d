/*
 * Checks signing out from MainActivity's Mine tab. Cancelling the confirmation dialog leaves the
 * stored child alone. Confirming clears it, finishes Main, starts LoginActivity and makes the
 * backend drop the device's push key. A fresh WelcomeActivity is then shown to confirm the next
 * start also goes to Login. mineTab is a shared package helper that signs in through TestSupport,
 * marks the guide as seen, builds Main and opens the Mine tab.
 */
package com.jalvitro.parent.account;

import static com.jalvitro.parent.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.activity.LoginActivity;
import com.jalvitro.parent.activity.MainActivity;
import com.jalvitro.parent.activity.WelcomeActivity;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.PushIdHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** Sign out from the Mine tab: the server forgets the device, the app returns to Login and starts there next time. */
@RunWith(AppTestRunner.class)
public class SignOutTest {

    /** The signed-in app on its Mine tab. */
    static MainActivity mineTab(Context ctx) {
        TestSupport.signIn();
        // The guide flag is set before Main is built, so the test starts from the state where the
        // guide was already seen.
        ConfigPrefs.putBoolean(ctx, PrefKeys.GUIDE_SHOWN, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs work Main posted while starting before the tab is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.main_tab_mine).performClick();
        return main;
    }

    @Test
    public void signsOutToLogin() {
        Context ctx = RuntimeEnvironment.getApplication();
        JsonObject user = Backend.get().find("users", "userId", 1);
        // Putting this device's push id on the user record lets its later removal by the server be
        // observed.
        user.addProperty("jpushParentClientKey", PushIdHelper.getPushId(ctx));
        MainActivity main = mineTab(ctx);

        // Cancel keeps the parent signed in.
        main.findViewById(R.id.log_out).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cancle).performClick();
        assertFalse(dialog.isShowing());
        // After cancelling, the parent is still signed in with child 1.
        assertEquals(1, ConfigPrefs.getInt(ctx, PrefKeys.CHILD_ID, 0));

        main.findViewById(R.id.log_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // The child id is cleared synchronously on confirm, so it is read without waiting.
        assertEquals(0, ConfigPrefs.getInt(ctx, PrefKeys.CHILD_ID, 0));
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The server call runs in the background, so the key's removal is polled for.
        waitFor("the server signs the device out", () -> !user.has("jpushParentClientKey"));

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Two seconds of clock time let Welcome's delayed navigation run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
