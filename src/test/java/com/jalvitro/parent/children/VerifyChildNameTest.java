package com.jalvitro.parent.children;

import static com.jalvitro.parent.TestSupport.until;
import static com.jalvitro.parent.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.activity.ClassActivity;
import com.jalvitro.parent.activity.MainActivity;
import com.jalvitro.parent.activity.RelationActivity;
import com.jalvitro.parent.activity.SelectAccountActivity;
import com.jalvitro.parent.activity.VerifyChildNameActivity;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.db.StudentDao;
import com.jalvitro.parent.util.ConfigPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The relation check ("bind") of a child whose link is not verified yet, as the Home tab opens it for his class. */
@RunWith(AppTestRunner.class)
public class VerifyChildNameTest {
    private Context ctx;
    private MainActivity main;
    private RelationActivity relation;
    private Intent verifyIntent;

    /** Seeded user 2 signed in: his link to 张小华 (四年级二班) is unverified. */
    @Before
    public void homeOfUser2() {
        ctx = TestSupport.signIn();
        ConfigPrefs.putInt(ctx, PrefKeys.CHILD_ID, 2);
        ConfigPrefs.putString(ctx, PrefKeys.LOGIN_NAME, "13800000002");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the children", () -> classRow("四年级二班") != null);
        assertEquals(0, new StudentDao(ctx).getStudent(2, 13).userCheckType);
        classRow("四年级二班").performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(RelationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("bind", open.getStringExtra("type"));
        shadowOf(main).getNextStartedActivityForResult(); // the fragment's start is recorded there too, with -1
        // The system hands the next screen a copy of the child, not the Home tab's own object.
        Parcel parcel = Parcel.obtain();
        open.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        relation = Robolectric.buildActivity(RelationActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        parcel.recycle();
    }

    /** The Home tab's row of the class, or null while it is not shown. */
    private View classRow(String className) {
        ListView children = main.findViewById(R.id.lv_student);
        for (int i = 0; children != null && i < children.getAdapter().getCount(); i++) {
            ListView classes = children.getAdapter().getView(i, null, children).findViewById(R.id.lv_students);
            for (int k = 0; k < classes.getAdapter().getCount(); k++) {
                View row = classes.getAdapter().getView(k, null, classes);
                if (((TextView) row.findViewById(R.id.tv_class_name)).getText().toString().equals(className)) {
                    return row;
                }
            }
        }
        return null;
    }

    /** 妈妈 picked, then the child's name typed and saved. */
    private VerifyChildNameActivity verify(String name) {
        relation.findViewById(R.id.rl_mather).performClick();
        ShadowActivity.IntentForResult next = shadowOf(relation).getNextStartedActivityForResult();
        assertEquals(13, next.requestCode);
        verifyIntent = next.intent;
        VerifyChildNameActivity verify = Robolectric.buildActivity(VerifyChildNameActivity.class, next.intent).setup().get();
        ((EditText) verify.findViewById(R.id.et_student_name)).setText(name);
        verify.findViewById(R.id.tv_title_right).performClick();
        return verify;
    }

    /** The name is confirmed for each class; the link is verified and the class opens its feed from then on. */
    @Test
    public void confirmsNameAndRelationThenTheClassOpens() {
        VerifyChildNameActivity verify = verify("张小华");
        until("every class", verify::isFinishing);
        shadowOf(relation).receiveResult(verifyIntent, shadowOf(verify).getResultCode(), null);
        assertEquals(1, new StudentDao(ctx).getStudent(2, 13).userCheckType);
        assertEquals(1, Children.guardianRow(2, 13).get("userCheckType").getAsInt());
        until("no other unverified child", relation::isFinishing);

        classRow("四年级二班").performClick();
        assertEquals(ClassActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Another child of that name in the class: the user picks him, and his guardianship moves to that child. */
    @Test
    public void similarNameLeadsToSelectAccountAndBinds() {
        Backend.get().table("students").add(JsonParser.parseString("{\"studentId\":14,\"studentName\":\"赵小刚\","
                + "\"studentImg\":\"\",\"studentCode\":\"S1004\",\"classIds\":[22]}"));
        VerifyChildNameActivity verify = verify("赵小刚");
        until("the similar names", () -> shadowOf(verify).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult select = shadowOf(verify).getNextStartedActivityForResult();
        assertEquals(SelectAccountActivity.class.getName(), select.intent.getComponent().getClassName());
        assertEquals(13, select.requestCode);

        SelectAccountActivity account = Robolectric.buildActivity(SelectAccountActivity.class, select.intent).setup().get();
        ListView list = account.findViewById(R.id.lv_parents);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        until("the bind", account::isFinishing);

        assertEquals("妈妈", Children.guardianRow(2, 14).get("guardianStatu").getAsString());
        assertNull(Children.guardianRow(2, 13));
        assertNull(new StudentDao(ctx).getStudent(2, 13));
        assertEquals("赵小刚", new StudentDao(ctx).getStudent(2, 14).studentName);
        assertEquals(1, new StudentDao(ctx).getStudent(2, 14).userCheckType);
    }

    /** The code's own check of an empty name. */
    @Test
    public void emptyNameIsRefused() {
        verify("  ");
        assertEquals("名字不能是空的呦", ShadowToast.getTextOfLatestToast());
    }
}
