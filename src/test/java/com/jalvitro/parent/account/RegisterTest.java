/*
 * Walks registration end to end against the in-process Backend. The path runs from LoginActivity
 * to RegistActivity for the number check, then AccountVerificationActivity for the SMS code, then
 * InitPasswordSuccessActivity for the first password. It ends on AddClassActivity when the account
 * has no child, and on MainActivity when it has one. Each screen is reached through next, which
 * takes the intent the previous activity started and checks its target. It then builds that
 * activity from the intent, so the chain follows the app's own navigation and extras. Backend
 * tables are seeded and read directly, and ForgetPasswordTest's smsCode and warning helpers supply
 * the sent code and the on-screen warning text.
 */
package com.jalvitro.parent.account;

import static com.jalvitro.parent.TestSupport.waitFor;
import static com.jalvitro.parent.account.ForgetPasswordTest.smsCode;
import static com.jalvitro.parent.account.ForgetPasswordTest.warning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.activity.AccountVerificationActivity;
import com.jalvitro.parent.activity.AddClassActivity;
import com.jalvitro.parent.activity.InitPasswordSuccessActivity;
import com.jalvitro.parent.activity.LoginActivity;
import com.jalvitro.parent.activity.MainActivity;
import com.jalvitro.parent.activity.RegistActivity;
import com.jalvitro.parent.activity.RelationActivity;
import com.jalvitro.parent.bean.Student;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.util.ConfigPrefs;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Register from the login screen: the number's check, its SMS code, the first password, then adding a class (or Main). */
@RunWith(AppTestRunner.class)
public class RegisterTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** The activity the given one started last, built and shown. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private RegistActivity openFromLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_regist).performClick();
        return next(login, RegistActivity.class);
    }

    /**
     * setText replaces the whole field in one change, like a paste, so the formatter sees the
     * complete number at once.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Types the number key by key, as the screen formats it while typing. */
    private static void typeKeys(Activity a, int id, String digits) {
        // Appending one character at a time fires the field's text watchers per keystroke,
        // exercising the formatting done while typing rather than on a paste.
        EditText edit = a.findViewById(id);
        for (char c : digits.toCharArray()) {
            edit.getText().append(c);
        }
    }

    @Test
    public void newNumberSetsPasswordThenAddsAClass() {
        RegistActivity regist = openFromLogin();
        // With the number field empty the register button stays disabled.
        assertFalse(regist.findViewById(R.id.bt_regist).isEnabled());
        type(regist, R.id.et_phone, "13900000001"); // pasted: formatted at once
        // Eleven digits are grouped 3-4-4: "13900000001" shows as "139 0000 0001".
        assertEquals("139 0000 0001", ((EditText) regist.findViewById(R.id.et_phone)).getText().toString());
        assertTrue(regist.findViewById(R.id.bt_regist).isEnabled());
        regist.findViewById(R.id.bt_regist).performClick();
        // RegistActivity finishes once the server has answered the number check, so its finishing
        // marks the answer's arrival.
        waitFor("the number is checked", regist::isFinishing);
        JsonObject user = Backend.get().find("users", "loginName", "13900000001");
        // The new account starts with userInit 0; it turns to 1 only after the first password is
        // set further down.
        assertEquals(0, user.get("userInit").getAsInt());

        // The number is verified first: no code asked for yet, then a wrong one, are refused.
        AccountVerificationActivity verification = next(regist, AccountVerificationActivity.class);
        assertEquals("139 0000 0001", ((TextView) verification.findViewById(R.id.tv_phone)).getText().toString());
        // Continuing before any code was requested gives the warning asking for a new code.
        verification.findViewById(R.id.bt_continue).performClick();
        assertEquals("请重新获取验证码", warning(verification));
        TextView getCode = verification.findViewById(R.id.tv_get_verification_code);
        getCode.performClick();
        // The get-code control is disabled straight after the click while its countdown runs.
        assertFalse(getCode.isEnabled());
        waitFor("the code is sent", () -> smsCode("13900000001") != null);
        waitFor("the countdown", () -> getCode.getText().toString().endsWith("S后重新获取"));
        EditText code = verification.findViewById(R.id.et_verification_code);
        code.setText("x");
        // The click is repeated inside the poll so the check runs again until the app can answer
        // it with the wrong-code warning.
        waitFor("a wrong code is refused", () -> {
            verification.findViewById(R.id.bt_continue).performClick();
            return "验证码错误".equals(warning(verification));
        });
        // A refused code leaves the account untouched on the server.
        assertEquals(0, user.get("userInit").getAsInt());
        // The code the backend recorded as sent for this number is the one accepted.
        code.setText(smsCode("13900000001"));
        verification.findViewById(R.id.bt_continue).performClick();

        InitPasswordSuccessActivity init = next(verification, InitPasswordSuccessActivity.class);
        type(init, R.id.et_password, "first123");
        init.findViewById(R.id.bt_set_password).performClick();
        waitFor("the password is set", init::isFinishing);
        // These read the same object found before verification, so they see the server's record as
        // updated by the password step.
        assertEquals("first123", user.get("password").getAsString());
        assertEquals(1, user.get("userInit").getAsInt());
        assertEquals(user.get("userId").getAsInt(), ConfigPrefs.getInt(ctx, PrefKeys.USER_ID, 0));
        // The login name is stored as plain digits, without the spaces shown on screen.
        assertEquals("13900000001", ConfigPrefs.getString(ctx, PrefKeys.LOGIN_NAME, ""));

        // No child yet: on to adding a class, which leads to choosing the relation and joining.
        AddClassActivity add = next(init, AddClassActivity.class);
        // Adding stays disabled until both the class number and the child's name are filled in.
        assertFalse(add.findViewById(R.id.add_childToClass).isEnabled());
        type(add, R.id.class_member, "300101");
        type(add, R.id.putChildName, "王小明");
        assertTrue(add.findViewById(R.id.add_childToClass).isEnabled());
        add.findViewById(R.id.add_childToClass).performClick();
        // The relation screen is opened for a result; its extras carry the "create" type, the
        // class number and a Student holding the typed name.
        Intent relation = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(RelationActivity.class.getName(), relation.getComponent().getClassName());
        assertEquals("create", relation.getStringExtra("type"));
        assertEquals("300101", relation.getStringExtra("number"));
        assertEquals("王小明", ((Student) relation.getSerializableExtra("student")).studentName);
    }

    @Test
    public void existingAccountsAndPasswordMistakes() {
        // An account that already has a password: the warning, then back to the login screen with the number.
        RegistActivity regist = openFromLogin();
        typeKeys(regist, R.id.et_phone, "13800000002");
        regist.findViewById(R.id.bt_regist).performClick();
        waitFor("the warning", () -> "该账号已经存在，请直接登录或找回密码".equals(warning(regist)));
        // Advancing the clock one second runs the delayed finish that follows the warning.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(regist.isFinishing());
        // The number is left in prefs for the login screen to prefill.
        assertEquals("13800000002", ConfigPrefs.getString(ctx, PrefKeys.LOGIN_NAME, ""));

        // An account without a password whose child a teacher already added: the first password leads to Main.
        JsonObject guardian = new JsonObject();
        // Linking user 3 to student 12 gives the account a child already, so the first password
        // leads to Main instead of adding a class.
        guardian.addProperty("userId", 3);
        guardian.addProperty("studentId", 12);
        Backend.get().table("guardians").add(guardian);
        RegistActivity again = openFromLogin();
        typeKeys(again, R.id.et_phone, "13800000003");
        again.findViewById(R.id.bt_regist).performClick();
        waitFor("the number is checked", again::isFinishing);
        AccountVerificationActivity verification = next(again, AccountVerificationActivity.class);
        verification.findViewById(R.id.tv_get_verification_code).performClick();
        // smsCode may still be null on early polls; each round types whatever it returns and
        // clicks, until a next activity exists. peek leaves that intent for next to consume.
        waitFor("the code is taken once the app has it", () -> {
            ((EditText) verification.findViewById(R.id.et_verification_code)).setText(smsCode("13800000003"));
            verification.findViewById(R.id.bt_continue).performClick();
            return shadowOf(verification).peekNextStartedActivity() != null;
        });
        InitPasswordSuccessActivity init = next(verification, InitPasswordSuccessActivity.class);
        // The space makes this fail the 6–18 letters-or-digits rule; the toast appears
        // synchronously and no password is sent.
        type(init, R.id.et_password, "abc 12");
        init.findViewById(R.id.bt_set_password).performClick();
        assertEquals("密码必须是6-18位的数字或字母", ShadowToast.getTextOfLatestToast());
        type(init, R.id.et_password, "abc123");
        init.findViewById(R.id.bt_set_password).performClick();
        waitFor("the password is set", init::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(init).getNextStartedActivity().getComponent().getClassName());
    }
}
