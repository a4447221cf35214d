package com.jalvitro.parent.account;

import static com.jalvitro.parent.TestSupport.waitFor;
import static com.jalvitro.parent.account.ForgetPasswordTest.smsCode;
import static com.jalvitro.parent.account.ForgetPasswordTest.warning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.activity.AccountVerificationActivity;
import com.jalvitro.parent.activity.InitPasswordSuccessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Account verification (nothing in the app opens it): the SMS code to the account's number, then the first password. */
@RunWith(AppTestRunner.class)
public class AccountVerificationTest {

    @Test
    public void codeLeadsToTheFirstPassword() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountVerificationActivity.class)
                .putExtra("userId", 3).putExtra("loginName", "13800000003");
        AccountVerificationActivity a = Robolectric.buildActivity(AccountVerificationActivity.class, intent).setup().get();
        assertEquals("138 0000 0003", ((TextView) a.findViewById(R.id.tv_phone)).getText().toString());
        a.findViewById(R.id.bt_continue).performClick();
        assertEquals("请重新获取验证码", warning(a));

        TextView getCode = a.findViewById(R.id.tv_get_verification_code);
        getCode.performClick();
        assertFalse(getCode.isEnabled());
        waitFor("the code is sent", () -> smsCode("13800000003") != null);
        waitFor("the countdown", () -> getCode.getText().toString().endsWith("S后重新获取"));

        EditText code = a.findViewById(R.id.et_verification_code);
        code.setText("x");
        waitFor("a wrong code is refused", () -> {
            a.findViewById(R.id.bt_continue).performClick();
            return "验证码错误".equals(warning(a));
        });
        code.setText(smsCode("13800000003"));
        a.findViewById(R.id.bt_continue).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(InitPasswordSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000003", next.getStringExtra("phone"));
        assertEquals(3, next.getIntExtra("userId", 0));
    }
}
