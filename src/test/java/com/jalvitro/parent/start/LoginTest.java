/*
 * Drives LoginActivity through its form with Robolectric and checks what each attempt leaves
 * behind: the screen it starts, the warning text, the dialog it raises and the values ConfigPrefs
 * holds. Each test builds the activity, fills phone and password through signIn and clicks the
 * login button. Field validation is asserted straight after the click, while answers that depend
 * on the backend are awaited with TestSupport.waitFor. Two tests first write a child id and a
 * parent type into the preferences, which makes a sign-in raise the switch-identity prompt instead
 * of opening main.
 */
package com.jalvitro.parent.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.activity.LoginActivity;
import com.jalvitro.parent.activity.MainActivity;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.util.ConfigPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Signing in with phone and password against the backend replacement. */
@RunWith(AppTestRunner.class)
public class LoginTest {
    /**
     * The Robolectric application context, through which the assertions read the same preferences
     * the activity writes.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theRightPasswordSavesTheUserAndOpensMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(login, "13800000001", "abc123");
        // The wait uses peekNextStartedActivity because it leaves the started intent in place.
        // getNextStartedActivity removes it, so calling that inside the condition would leave
        // nothing for the next line to read.
        TestSupport.waitFor("main", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // These credentials belong to user 1, whose saved parent type is "2". Checking the default
        // of 0 is how a missing id would show.
        assertEquals(1, ConfigPrefs.getInt(context, PrefKeys.USER_ID, 0));
        assertEquals("13800000001", ConfigPrefs.getString(context, PrefKeys.LOGIN_NAME, ""));
        assertEquals("2", ConfigPrefs.getString(context, PrefKeys.PARENT_TYPE_ID, ""));
        // Login finishes once main is started, so main replaces it rather than stacking above it.
        assertTrue(login.isFinishing());
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordShowsTheMessageAndStays() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView warning = login.findViewById(R.id.tv_warning);
        // An empty phone is rejected before the password is looked at. Both messages appear at
        // once, with no wait, so they come from local checks.
        signIn(login, "", "abc123");
        assertEquals("手机号不能为空", warning.getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.rl_warning).getVisibility());
        signIn(login, "13800000001", "");
        assertEquals("密码不能为空", warning.getText().toString());
        // A well-formed but wrong password must reach the backend, so its message is awaited
        // rather than read right away.
        signIn(login, "13800000001", "wrong1");
        TestSupport.waitFor("the server's message", () -> warning.getText().toString().equals("密码错误"));
        // The button is expected to be enabled before the negative checks, so those checks run
        // after the failed attempt has been handled.
        TestSupport.waitFor("the form unlocked", () -> login.findViewById(R.id.bt_login).isEnabled());
        assertNull(shadowOf(login).getNextStartedActivity());
        // 0 is the default passed in, so this proves no user id was stored by any of the three
        // attempts.
        assertEquals(0, ConfigPrefs.getInt(context, PrefKeys.USER_ID, 0));
    }

    @Test
    public void signingInAsAnotherUserAsksToLeaveTheOldIdentityFirst() {
        // A stored child id with parent type "2" makes the app count as already signed in under
        // another identity, which is what makes the sign-in below ask first.
        ConfigPrefs.putInt(context, PrefKeys.CHILD_ID, 2);
        ConfigPrefs.putString(context, PrefKeys.PARENT_TYPE_ID, "2");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(login, "13800000001", "abc123");
        TestSupport.waitFor("the prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您已切换到其他身份进行登录，是否需要退出原身份？", shadowOf(prompt).getMessage().toString());
        // While the prompt is open nothing has been started yet. Peek is used so the intent read
        // later is not consumed here.
        assertNull(shadowOf(login).peekNextStartedActivity());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper before the result is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, ConfigPrefs.getInt(context, PrefKeys.USER_ID, 0));
    }

    @Test
    public void decliningTheSwitchKeepsTheOldIdentityAndLeaves() {
        ConfigPrefs.putInt(context, PrefKeys.CHILD_ID, 2);
        ConfigPrefs.putString(context, PrefKeys.PARENT_TYPE_ID, "2");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(login, "13800000001", "abc123");
        TestSupport.waitFor("the prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        View decline = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE);
        // The negative button must be visible, because clicking a hidden one would prove nothing
        // about the prompt as shown.
        assertTrue(decline.isShown());
        decline.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // The child id written before the test survives declining, so the old identity stays in
        // place.
        assertEquals(2, ConfigPrefs.getInt(context, PrefKeys.CHILD_ID, 0));
    }

    /**
     * Fills both fields and clicks without waiting, so callers decide what to await. Empty strings
     * are passed on as they are to exercise validation.
     */
    private static void signIn(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.et_phoneNum)).setText(phone);
        ((EditText) login.findViewById(R.id.et_psdNum)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
    }
}
