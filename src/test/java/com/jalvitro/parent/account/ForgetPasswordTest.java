/*
 * Tests for ForgetPasswordActivity against the shared Backend, reading each sent SMS code from its
 * smsCodes rows. The full path starts at the login screen, checks the code, resets the password
 * and signs in with the new one. The other test walks the on-screen and server refusals in turn.
 */
package com.jalvitro.parent.account;

import static com.jalvitro.parent.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import com.google.gson.JsonObject;
import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.activity.ForgetPasswordActivity;
import com.jalvitro.parent.activity.LoginActivity;
import com.jalvitro.parent.activity.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** Forgot password: the SMS code, its check on the screen, the new password over https. */
@RunWith(AppTestRunner.class)
public class ForgetPasswordTest {

    /** As LoginActivity opens it, with the number typed on the login screen. */
    private ForgetPasswordActivity open(String loginName) {
        // Without a loginName extra, the screen opens with an empty number field.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgetPasswordActivity.class);
        if (loginName != null) {
            intent.putExtra("loginName", loginName);
        }
        return Robolectric.buildActivity(ForgetPasswordActivity.class, intent).setup().get();
    }

    /**
     * Returns null until the backend has stored a code for that phone.
     */
    static String smsCode(String phone) {
        JsonObject row = Backend.get().find("smsCodes", "phone", phone);
        return row == null ? null : row.get("code").getAsString();
    }

    /**
     * The text of the screen's tv_warning, where refusals are shown.
     */
    static String warning(android.app.Activity a) {
        return ((TextView) a.findViewById(R.id.tv_warning)).getText().toString();
    }

    @Test
    public void codeThenNewPasswordThatSignsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phoneNum)).setText("13800000001");
        login.findViewById(R.id.tv_forget_password).performClick();
        // A number typed on the login screen is passed on by the forget-password tap, and the code
        // is then requested without another tap.
        ForgetPasswordActivity a = RegisterTest.next(login, ForgetPasswordActivity.class);
        TextView getCode = a.findViewById(R.id.tv_get_verification_code);
        waitFor("the code is sent", () -> smsCode("13800000001") != null);
        // While counting down, the get-code link is disabled and its text ends with the countdown
        // suffix.
        waitFor("the countdown", () -> getCode.getText().toString().endsWith("s重新获取") && !getCode.isEnabled());

        ((EditText) a.findViewById(R.id.et_verification_code)).setText(smsCode("13800000001"));
        View next = a.findViewById(R.id.bt_continue);
        // The continue click is repeated on each round until the reset-password panel becomes
        // visible.
        waitFor("the code is accepted", () -> {
            next.performClick();
            return a.findViewById(R.id.ll_reset_password).getVisibility() == View.VISIBLE;
        });

        ((EditText) a.findViewById(R.id.et_password)).setText("newpass1");
        View reset = a.findViewById(R.id.bt_reset_password);
        reset.performClick();
        // The reset button is enabled again once the reply arrives.
        waitFor("the reply", reset::isEnabled);
        // The backend keeps the new password on the row found by login name.
        assertEquals("newpass1", Backend.get().find("users", "loginName", "13800000001").get("password").getAsString());
        // The success stays up for 2 s, then the screen closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(a.isFinishing());

        // The new password is then used for a real sign-in through the login screen, which
        // finishes and starts MainActivity.
        LoginActivity again = LoginChoicesTest.signIn("13800000001", "newpass1");
        waitFor("the new password signs in", again::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mistakesShowTheirMessages() {
        ForgetPasswordActivity a = open(null);
        EditText phone = a.findViewById(R.id.et_phone);
        // With the field empty, the refusal appears at once, without a request.
        a.findViewById(R.id.tv_get_verification_code).performClick();
        assertEquals("手机号码不能为空", warning(a));

        // Seven digits are refused as a malformed number.
        phone.setText("1380000");
        a.findViewById(R.id.tv_get_verification_code).performClick();
        assertEquals("请输入正确的手机号", warning(a));

        // A number with no account: the server's message.
        phone.setText("13900000000");
        a.findViewById(R.id.tv_get_verification_code).performClick();
        waitFor("the server's answer", () -> "该手机号尚未注册".equals(warning(a)));

        phone.setText("13800000002");
        a.findViewById(R.id.tv_get_verification_code).performClick();
        waitFor("the code is sent", () -> smsCode("13800000002") != null);
        EditText code = a.findViewById(R.id.et_verification_code);
        // Prefixing "x" makes the typed code wrong, whatever the real code is.
        code.setText("x" + smsCode("13800000002"));
        waitFor("a wrong code is refused", () -> {
            a.findViewById(R.id.bt_continue).performClick();
            return "验证码错误".equals(warning(a));
        });
        // After a refused code, the reset panel stays hidden.
        assertTrue(a.findViewById(R.id.ll_reset_password).getVisibility() != View.VISIBLE);

        // The code was sent to another number than the one now typed.
        phone.setText("13800000001");
        // The screen checks the code against the number it was sent to, so this refusal needs no
        // wait.
        a.findViewById(R.id.bt_continue).performClick();
        assertEquals("无效验证码", warning(a));
    }
}
