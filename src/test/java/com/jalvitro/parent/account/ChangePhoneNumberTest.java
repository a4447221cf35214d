/*
 * Tests for ChangePhoneNumberActivity. The full path starts from the Mine tab, and the new number
 * must reach the users and guardians rows, ConfigPrefs and the Mine tab's label. The second test
 * checks the messages for empty, short, taken and wrongly coded numbers. The runner resets the
 * backend before each test, so user 1 starts as 13800000001.
 */
package com.jalvitro.parent.account;

import static com.jalvitro.parent.TestSupport.waitFor;
import static com.jalvitro.parent.account.ForgetPasswordTest.smsCode;
import static com.jalvitro.parent.account.ForgetPasswordTest.warning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.activity.ChangePhoneNumberActivity;
import com.jalvitro.parent.activity.MainActivity;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.util.ConfigPrefs;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** Change the phone number (the login name) from the Mine tab: SMS code to the new number, then the change. */
@RunWith(AppTestRunner.class)
public class ChangePhoneNumberTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Types the number and taps the get-code link, the first step in every case.
     */
    private static void getCode(ChangePhoneNumberActivity a, String phone) {
        ((EditText) a.findViewById(R.id.et_phone)).setText(phone);
        a.findViewById(R.id.tv_get_verification_code).performClick();
    }

    @Test
    public void changesTheNumber() {
        MainActivity main = SignOutTest.mineTab(ctx);
        main.findViewById(R.id.ll_change_phone).performClick();
        // Confirms the dialog the Mine tab shows before the change screen is opened for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ChangePhoneNumberActivity a = Robolectric.buildActivity(ChangePhoneNumberActivity.class, started.intent).setup().get();

        getCode(a, "13800000009");
        waitFor("the code is sent", () -> smsCode("13800000009") != null);
        ((EditText) a.findViewById(R.id.et_verification_code)).setText(smsCode("13800000009"));
        // The click is repeated on each polling round until the backend's users row shows the new
        // login name.
        waitFor("the change is sent", () -> {
            a.findViewById(R.id.bt_change).performClick();
            return "13800000009".equals(Backend.get().find("users", "userId", 1).get("loginName").getAsString());
        });
        waitFor("the number is kept", () -> "13800000009".equals(ConfigPrefs.getString(ctx, PrefKeys.LOGIN_NAME, "")));
        // The guardians row's number changes together with the login name.
        assertEquals("13800000009", Backend.get().find("guardians", "userId", 1).get("parentNumber").getAsString());
        // Advances the clock one second so the delayed close runs; the screen then finishes with
        // result code 15.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(a.isFinishing());
        assertEquals(15, shadowOf(a).getResultCode());

        // Back on the Mine tab, the new number shows.
        shadowOf(main).receiveResult(started.intent, 15, null);
        // Handing code 15 back to MainActivity makes it show the new number grouped as 3, 4 and 4
        // digits.
        assertEquals("138 0000 0009", ((TextView) main.findViewById(R.id.phone_number)).getText().toString());
    }

    @Test
    public void mistakesShowTheirMessages() {
        // This class has no @Before, so the test signs in itself.
        TestSupport.signIn();
        ChangePhoneNumberActivity a = Robolectric.buildActivity(ChangePhoneNumberActivity.class,
                new Intent(ctx, ChangePhoneNumberActivity.class)).setup().get();
        // Empty and too-short input are refused on the screen, so their messages are checked
        // without waiting.
        getCode(a, "");
        assertEquals("手机号码不能为空", warning(a));
        getCode(a, "138");
        assertEquals("请输入正确的手机号码", warning(a));

        // 13800000002 already belongs to an account, so the server refuses to send a code to it.
        getCode(a, "13800000002");
        waitFor("the server refuses a taken number", () -> "该手机号已被注册".equals(warning(a)));

        getCode(a, "13800000008");
        waitFor("the code is sent", () -> smsCode("13800000008") != null);
        // Picks a code that is certain to differ from the one sent: 000000, unless that is the
        // real code, in which case 111111.
        String wrong = "000000".equals(smsCode("13800000008")) ? "111111" : "000000";
        ((EditText) a.findViewById(R.id.et_verification_code)).setText(wrong);
        waitFor("a wrong code is refused", () -> {
            a.findViewById(R.id.bt_change).performClick();
            return "验证码错误".equals(warning(a));
        });
        // The refused code leaves user 1's login name as seeded.
        assertEquals("13800000001", Backend.get().find("users", "userId", 1).get("loginName").getAsString());
    }
}
