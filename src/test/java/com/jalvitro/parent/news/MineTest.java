/*
 * Covers the Mine tab of the main screen: the children list and the screen a row opens, the
 * phone-number change that is confirmed first and refreshed on return, and the password reset
 * screen. Setup waits for the home tab to show a child before switching tabs. Each test reads
 * views straight from the shared main activity through text().
 */
package com.jalvitro.parent.news;

import static com.jalvitro.parent.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.activity.ChangePhoneNumberActivity;
import com.jalvitro.parent.activity.ChildMessageActivity;
import com.jalvitro.parent.activity.ForgetPasswordActivity;
import com.jalvitro.parent.activity.MainActivity;
import com.jalvitro.parent.bean.Student;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.util.ConfigPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Mine tab of a signed-in parent, reached from the main screen. */
@RunWith(AppTestRunner.class)
public class MineTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void signedInOnTheMineTab() {
        TestSupport.signIn("2");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the home tab fetches the children and keeps them on the phone
        waitFor("home's children", () -> main.findViewById(R.id.tv_student_name) != null);
        // Switching only after the wait means the Mine tab finds the children already kept on the
        // phone.
        main.findViewById(R.id.main_tab_mine).performClick();
    }

    /**
     * Returns the shown text of a TextView in main; a view of another type under that id fails
     * with a cast error.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void mineShowsThePhoneAndTheChildrenAndOpensAChild() {
        ListView children = main.findViewById(R.id.lv_children_message);
        // The list fills after a reply arrives, so its count is polled.
        waitFor("children", () -> children.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.children_message).getVisibility());
        assertEquals("V1.0", text(R.id.tv_version));
        // The login name 13800000001 is shown in groups of three, four and four, as 138 0000 0001;
        // trim drops any padding.
        assertEquals("138 0000 0001", text(R.id.phone_number).trim());
        View row = children.getAdapter().getView(0, null, children);
        assertEquals("王小明", ((TextView) row.findViewById(R.id.tv_children_name)).getText().toString());

        // The row opens ChildMessageActivity, passing the Student as a serializable extra whose
        // studentId is 11.
        children.performItemClick(row, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ChildMessageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(11, ((Student) open.getSerializableExtra("student")).studentId);
    }

    @Test
    public void phoneChangeIsConfirmedFirstAndTheNewNumberShownOnReturn() {
        main.findViewById(R.id.ll_change_phone).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel must dismiss the dialog and start nothing.
        confirm.findViewById(R.id.tv_cancle).performClick();
        assertEquals(false, confirm.isShowing());
        assertEquals(null, shadowOf(main).peekNextStartedActivity());

        main.findViewById(R.id.ll_change_phone).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_ok).performClick();
        Intent change = shadowOf(main).getNextStartedActivity();
        assertEquals(ChangePhoneNumberActivity.class.getName(), change.getComponent().getClassName());
        // the change screen keeps the new number as the login name, then returns
        ConfigPrefs.putString(ctx, PrefKeys.LOGIN_NAME, "13900000009");
        // Delivering RESULT_OK makes the tab show the stored login name again: 13900000009 becomes
        // 139 0000 0009.
        shadowOf(main).receiveResult(change, Activity.RESULT_OK, null);
        assertEquals("139 0000 0009", text(R.id.phone_number).trim());
    }

    @Test
    public void passwordChangeOpensTheResetScreenForThisAccount() {
        main.findViewById(R.id.change_password).performClick();
        Intent reset = shadowOf(main).getNextStartedActivity();
        assertEquals(ForgetPasswordActivity.class.getName(), reset.getComponent().getClassName());
        // The reset screen receives the login name unformatted.
        assertEquals("13800000001", reset.getStringExtra("loginName"));
    }
}
