package com.jalvitro.parent.children;

import static com.jalvitro.parent.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.activity.SelectAccountActivity;
import com.jalvitro.parent.activity.VerifyChildNameActivity;
import com.jalvitro.parent.bean.ClassInfo;
import com.jalvitro.parent.bean.Student;
import com.jalvitro.parent.db.StudentDao;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import backend.Backend;

/** The relation check of a child the user already has ("bind"), as RelationActivity opens it. */
@RunWith(AppTestRunner.class)
public class VerifyChildNameTest {
    private Context ctx;
    private Student student;

    @Before
    public void storedChild() {
        ctx = TestSupport.signIn();
        student = new Student();
        student.studentId = 11;
        student.studentName = "王小明";
        student.guardianStatu = "爸爸";
        ClassInfo cls = new ClassInfo();
        cls.classId = 21;
        cls.className = "三年级一班";
        student.studentClass = new ArrayList<>();
        student.studentClass.add(cls);
        new StudentDao(ctx).addStudent(1, student);
    }

    private VerifyChildNameActivity verify(String name) {
        Intent intent = new Intent(ctx, VerifyChildNameActivity.class).putExtra("student", student).putExtra("type", "bind");
        VerifyChildNameActivity verify = Robolectric.buildActivity(VerifyChildNameActivity.class, intent).setup().get();
        ((EditText) verify.findViewById(R.id.et_student_name)).setText(name);
        verify.findViewById(R.id.tv_title_right).performClick();
        return verify;
    }

    /** The name is confirmed for each class; the stored child is marked verified and the screen returns 13. */
    @Test
    public void confirmsNameAndRelation() {
        VerifyChildNameActivity verify = verify("王小明");
        until("every class", verify::isFinishing);
        assertEquals(13, shadowOf(verify).getResultCode());
        assertEquals(1, new StudentDao(ctx).getStudent(1, 11).userCheckType);
    }

    /** Another child of that name in the class: the user picks him, and his guardianship moves to that child. */
    @Test
    public void similarNameLeadsToSelectAccountAndBinds() {
        VerifyChildNameActivity verify = verify("李小红");
        until("the similar names", () -> shadowOf(verify).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult select = shadowOf(verify).getNextStartedActivityForResult();
        assertEquals(SelectAccountActivity.class.getName(), select.intent.getComponent().getClassName());
        assertEquals(13, select.requestCode);

        SelectAccountActivity account = Robolectric.buildActivity(SelectAccountActivity.class, select.intent).setup().get();
        ListView list = account.findViewById(R.id.lv_parents);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        until("the bind", account::isFinishing);

        assertEquals("爸爸", Children.guardianRow(1, 12).get("guardianStatu").getAsString());
        assertNull(Children.guardianRow(1, 11));
        assertNull(new StudentDao(ctx).getStudent(1, 11));
        assertEquals("李小红", new StudentDao(ctx).getStudent(1, 12).studentName);
        assertEquals(2, Backend.get().table("guardians").size());
    }

    /** The code's own check of an empty name. */
    @Test
    public void emptyNameIsRefused() {
        verify("  ");
        assertEquals("名字不能是空的呦", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
