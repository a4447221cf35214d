/*
 * Tests for BindEmailActivity against the shared Backend. A successful bind writes the address to
 * the users row and to ConfigPrefs, and shows a toast. An address already on the server is shown
 * on open. A malformed address is refused on the screen, and one bound to another user is refused
 * by the server.
 */
package com.jalvitro.parent.account;

import static com.jalvitro.parent.TestSupport.waitFor;
import static com.jalvitro.parent.account.ForgetPasswordTest.warning;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.activity.BindEmailActivity;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.util.ConfigPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Bind an e-mail address to the signed-in account. */
@RunWith(AppTestRunner.class)
public class BindEmailTest {
    private Context ctx;

    @Before
    public void signedIn() {
        // Each test starts signed in as seeded user 1.
        ctx = TestSupport.signIn();
    }

    private BindEmailActivity open() {
        return Robolectric.buildActivity(BindEmailActivity.class, new Intent(ctx, BindEmailActivity.class)).setup().get();
    }

    /**
     * Reads the e-mail stored on the backend's users row, which is the value the screen should
     * change.
     */
    private static String email(int userId) {
        return Backend.get().find("users", "userId", userId).get("email").getAsString();
    }

    @Test
    public void bindsTheAddress() {
        BindEmailActivity a = open();
        ((EditText) a.findViewById(R.id.et_phone)).setText("parent@mail.example");
        a.findViewById(R.id.bt_regist).performClick();
        // The activity finishes after a successful bind, so isFinishing marks the reply as
        // handled.
        waitFor("the screen closes", a::isFinishing);
        assertEquals("parent@mail.example", email(1));
        assertEquals("parent@mail.example", ConfigPrefs.getString(ctx, PrefKeys.EMAIL, ""));
        assertEquals(ctx.getString(R.string.email_OK), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsTheServersAddressAndRefusesMistakes() {
        // Backend rows are edited before the screen opens, so the address it loads is the old one
        // and user 2 holds the second address.
        Backend.get().find("users", "userId", 1).addProperty("email", "old@mail.example");
        Backend.get().find("users", "userId", 2).addProperty("email", "taken@mail.example");
        BindEmailActivity a = open();
        EditText input = a.findViewById(R.id.et_phone);
        waitFor("the bound address is shown", () -> "old@mail.example".equals(input.getText().toString()));

        input.setText("not an address");
        a.findViewById(R.id.bt_regist).performClick();
        // Checked without waiting: the format is refused on the screen itself, before any request.
        assertEquals(ctx.getString(R.string.please_enter_right_email), warning(a));

        input.setText("taken@mail.example");
        a.findViewById(R.id.bt_regist).performClick();
        waitFor("the server refuses a taken address", () -> "该邮箱已被其他账号绑定".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, user 1's address is unchanged.
        assertEquals("old@mail.example", email(1));
    }
}
