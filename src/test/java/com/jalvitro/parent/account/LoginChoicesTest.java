/*
 * Drives the login screen under Robolectric through two paths besides a plain sign-in. In the
 * first, prefs still hold another identity, so a confirmation dialog appears before the switch. In
 * the second, the parent-website link is tapped and fires a view intent. signIn builds
 * LoginActivity, fills phone and password and clicks login. It returns the activity so each test
 * can inspect the dialogs and activities that followed. Tests write and read ConfigPrefs directly
 * to set up and check the stored identity.
 */
package com.jalvitro.parent.account;

import static com.jalvitro.parent.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.activity.LoginActivity;
import com.jalvitro.parent.activity.MainActivity;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.util.ConfigPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The login screen's other choices: switching identity, the parent website. */
@RunWith(AppTestRunner.class)
public class LoginChoicesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Package-visible and static so other tests can reuse it; it only clicks, so waiting for the
     * server's answer is left to the caller.
     */
    static LoginActivity signIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phoneNum)).setText(phone);
        ((EditText) login.findViewById(R.id.et_psdNum)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        return login;
    }

    @Test
    public void anotherStoredIdentityIsSwitchedAfterAsking() {
        // Parent 2 signed in here before.
        ConfigPrefs.putInt(ctx, PrefKeys.CHILD_ID, 2);
        // These stored values differ from those of the account that 13800000001 signs into, whose
        // child is 1, and that difference is what raises the prompt.
        ConfigPrefs.putString(ctx, PrefKeys.PARENT_TYPE_ID, "2");
        LoginActivity login = signIn("13800000001", "abc123");
        // The login request completes asynchronously, so the dialog is polled for rather than read
        // at once.
        waitFor("the prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您已切换到其他身份进行登录，是否需要退出原身份？", shadowOf(prompt).getMessage().toString());
        // While the prompt is open nothing has been switched: the stored child is still 2.
        assertEquals(2, ConfigPrefs.getInt(ctx, PrefKeys.CHILD_ID, 0));

        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming posts its work to the main looper; idling runs it, after which the child id
        // is the new account's 1 and Main has been started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ConfigPrefs.getInt(ctx, PrefKeys.CHILD_ID, 0));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void opensTheParentWebsite() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_linkToParent).performClick();
        // The link click starts the browser intent on the activity itself, so it is the next
        // started activity.
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.school-notes.example", browser.getDataString());
    }
}
