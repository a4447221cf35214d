/*
 * Exercises joining a child to a class, starting from an invitation screen, going through choosing
 * a relation and then picking an existing same-name child or entering a student number, with
 * checks on the in-process backend and the local DAOs. Each step's screen is built from the intent
 * its predecessor started for a result, and results are passed back by hand with receiveResult,
 * innermost screen first. The next helper waits for a started intent without consuming it, then
 * takes it and checks which screen it targets; relation builds the relation screen directly from a
 * child's name and a class number.
 */
package com.jalvitro.parent.children;

import static com.jalvitro.parent.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.google.gson.JsonObject;
import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.activity.JoinClassAutomaticallyActivity;
import com.jalvitro.parent.activity.InputStudentNumberActivity;
import com.jalvitro.parent.activity.RelationActivity;
import com.jalvitro.parent.activity.RelationActivity1;
import com.jalvitro.parent.activity.SelectAccountActivity;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.db.GuardianDao;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.bean.Student;
import com.jalvitro.parent.db.ClassDao;
import com.jalvitro.parent.db.StudentDao;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(AppTestRunner.class)
public class JoinClassTest {
    private Context ctx;

    @Before
    public void signIn() {
        // Every test runs signed in; the returned context is used for the preferences and DAOs the
        // screens also use.
        ctx = TestSupport.signIn();
    }

    /** Invitation page, child's name, relation: the new child is in the class on the server and in the local DB. */
    @Test
    public void joinByInvitation() throws Exception {
        // A 30 by 30 PNG is put in the backend's uploads under the name the invitation's picture
        // URL ends with, so the teacher's picture has a file to load.
        try (FileOutputStream out = new FileOutputStream(new File(Backend.get().uploads, "t31.png"))) {
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The args extra holds key~##~value strings; the test checks that two of the values appear
        // as the class name and, with 's added, as the teacher name.
        Intent invite = new Intent(ctx, JoinClassAutomaticallyActivity.class).putExtra("args", new String[] {"n~##~300101",
                "h~##~http://www.upload-server.example/bjweb/upload/t31.png", "t~##~陈老师", "c~##~三年级一班"});
        JoinClassAutomaticallyActivity join = Robolectric.buildActivity(JoinClassAutomaticallyActivity.class, invite).setup().get();
        assertEquals("三年级一班", ((TextView) join.findViewById(R.id.tv_class_name)).getText().toString());
        assertEquals("陈老师's", ((TextView) join.findViewById(R.id.tv_teacher_name)).getText().toString());
        ImageView header = join.findViewById(R.id.iv_header);
        // The picture counts as loaded once its bitmap is 70 dp wide in pixels.
        int side = new AndroidUtil().dpToPx(join, 70);
        until("the teacher's picture", () -> ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth() == side);
        ((EditText) join.findViewById(R.id.et_child_name)).setText("赵小军");
        join.findViewById(R.id.bt_join).performClick();
        // Joining with a child's name entered starts the relation screen for a result.
        ShadowActivity.IntentForResult next = shadowOf(join).getNextStartedActivityForResult();
        assertEquals(RelationActivity.class.getName(), next.intent.getComponent().getClassName());

        RelationActivity relation = Robolectric.buildActivity(RelationActivity.class, next.intent).setup().get();
        // Choosing mother finishes the relation screen with code -5 and the new student's id in
        // the sId extra; the server student has that name and class list [21], and the local rows
        // hold the relation and class name.
        relation.findViewById(R.id.rl_mather).performClick();
        until("the join", relation::isFinishing);

        assertEquals(-5, shadowOf(relation).getResultCode());
        int sId = shadowOf(relation).getResultIntent().getIntExtra("sId", 0);
        JsonObject student = Backend.get().find("students", "studentId", sId);
        assertEquals("赵小军", student.get("studentName").getAsString());
        assertEquals("[21]", student.get("classIds").toString());
        Student saved = new StudentDao(ctx).getStudent(1, sId);
        assertEquals("妈妈", saved.guardianStatu);
        assertEquals("三年级一班", new ClassDao(ctx).getClassesByStudent(1, sId).get(0).className);

        // Passing that result back to the invitation screen makes it finish too.
        shadowOf(join).receiveResult(next.intent, -5, shadowOf(relation).getResultIntent());
        assertTrue(join.isFinishing());
    }

    /** A child's name with a space (the join's query string) reaches the server whole. */
    @Test
    public void joinWithASpaceInTheName() {
        Intent invite = new Intent(ctx, JoinClassAutomaticallyActivity.class).putExtra("args", new String[] {"n~##~300101"});
        JoinClassAutomaticallyActivity join = Robolectric.buildActivity(JoinClassAutomaticallyActivity.class, invite).setup().get();
        ((EditText) join.findViewById(R.id.et_child_name)).setText("Anna Li");
        join.findViewById(R.id.bt_join).performClick();
        // The relation screen's intent is read through next, which waits for it and checks its
        // target.
        RelationActivity relation = Robolectric.buildActivity(RelationActivity.class, next(join, RelationActivity.class).intent).setup().get();
        relation.findViewById(R.id.rl_mather).performClick();
        until("the join", relation::isFinishing);

        int sId = shadowOf(relation).getResultIntent().getIntExtra("sId", 0);
        // The server's name keeps its space, so it was not cut at the space on the way.
        assertEquals("Anna Li", Backend.get().find("students", "studentId", sId).get("studentName").getAsString());
    }

    /** Same-name child already in the class with a 爸爸: pick him, then another relation; the user becomes his guardian. */
    @Test
    public void joinAsAnotherGuardianOfASameNameChild() {
        // These preference values are written before the relation screen is built, so the flow
        // reads them from its start; the checks below look at user 3.
        ConfigPrefs.putInt(ctx, PrefKeys.CHILD_ID, 3);
        ConfigPrefs.putString(ctx, PrefKeys.LOGIN_NAME, "13800000003");
        RelationActivity relation = relation("王小明", "300101");
        // Choosing father for a name already in the class leads to the account selection screen,
        // which lists existing parents with masked phone numbers.
        relation.findViewById(R.id.rl_father).performClick();
        ShadowActivity.IntentForResult select = next(relation, SelectAccountActivity.class);

        SelectAccountActivity account = Robolectric.buildActivity(SelectAccountActivity.class, select.intent).setup().get();
        ListView list = account.findViewById(R.id.lv_parents);
        shadowOf(list).populateItems();
        assertEquals("138 **** 0001", ((TextView) list.getChildAt(0).findViewById(R.id.tv_stu_phone)).getText().toString());
        // Picking that parent opens the second relation screen, which at once shows a dialog
        // saying the father role is taken and asking for another relation.
        shadowOf(list).performItemClick(0);
        ShadowActivity.IntentForResult again = next(account, RelationActivity1.class);

        RelationActivity1 relation1 = Robolectric.buildActivity(RelationActivity1.class, again.intent).setup().get();
        TextView dialogText = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content);
        assertEquals("已有王小明的爸爸加入班级，请您重新选择孩子的关系。", dialogText.getText().toString());
        // Choosing others binds the user to student 11: code 14 with sId 11, a server row for user
        // 3 with that relation, and two local guardians for user 3 and student 11.
        relation1.findViewById(R.id.rl_others).performClick();
        until("the bind", relation1::isFinishing);

        assertEquals(14, shadowOf(relation1).getResultCode());
        assertEquals(11, shadowOf(relation1).getResultIntent().getIntExtra("sId", 0));
        assertEquals("其他监护人", Children.guardianRow(3, 11).get("guardianStatu").getAsString());
        assertEquals(2, new GuardianDao(ctx).queryGuardians(3, 11).size());
        // Results travel back along the chain: code 14 from the second relation screen to the
        // account screen, then to the first relation screen, which then finishes with -5.
        shadowOf(account).receiveResult(again.intent, 14, shadowOf(relation1).getResultIntent());
        shadowOf(relation).receiveResult(select.intent, 14, shadowOf(account).getResultIntent());
        assertEquals(-5, shadowOf(relation).getResultCode());
    }

    /** A same-name child nobody has joined: "first parent", then the student number binds the user to him. */
    @Test
    public void joinAsFirstParentByStudentNumber() {
        RelationActivity relation = relation("李小红", "300101");
        // No parent has joined this same-name child, so the account screen's first-parent entry
        // leads to student number input.
        relation.findViewById(R.id.rl_mather).performClick();
        ShadowActivity.IntentForResult select = next(relation, SelectAccountActivity.class);
        SelectAccountActivity account = Robolectric.buildActivity(SelectAccountActivity.class, select.intent).setup().get();
        account.findViewById(R.id.rl_first_parent).performClick();
        ShadowActivity.IntentForResult number = next(account, InputStudentNumberActivity.class);

        InputStudentNumberActivity input = Robolectric.buildActivity(InputStudentNumberActivity.class, number.intent).setup().get();
        ((EditText) input.findViewById(R.id.et_stu_number)).setText("S1002");
        input.findViewById(R.id.tv_title_right).performClick();
        until("the join", input::isFinishing);

        assertEquals(14, shadowOf(input).getResultCode());
        assertEquals(12, shadowOf(input).getResultIntent().getIntExtra("sId", 0));
        assertEquals("妈妈", Children.guardianRow(1, 12).get("guardianStatu").getAsString());
        assertEquals("李小红", new StudentDao(ctx).getStudent(1, 12).studentName);
    }

    /** The code's own checks, an unknown class number (1045) and a student number of another child. */
    @Test
    public void mistakesShowTheirMessages() {
        Intent invite = new Intent(ctx, JoinClassAutomaticallyActivity.class).putExtra("args", new String[] {"n~##~999999"});
        JoinClassAutomaticallyActivity join = Robolectric.buildActivity(JoinClassAutomaticallyActivity.class, invite).setup().get();
        // An empty child name is refused with a toast before anything is sent.
        join.findViewById(R.id.bt_join).performClick();
        assertEquals(join.getString(R.string.child_name_can_not_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) join.findViewById(R.id.et_child_name)).setText("赵小军");
        join.findViewById(R.id.bt_join).performClick();
        ShadowActivity.IntentForResult next = next(join, RelationActivity.class);
        RelationActivity relation = Robolectric.buildActivity(RelationActivity.class, next.intent).setup().get();
        // An unknown class number makes the relation screen finish with code 1045; passed back to
        // the invitation screen, that code shows the class-number error.
        relation.findViewById(R.id.rl_father).performClick();
        until("the reply", relation::isFinishing);
        assertEquals(1045, shadowOf(relation).getResultCode());
        shadowOf(join).receiveResult(next.intent, 1045, null);
        assertEquals(join.getString(R.string.class_number_error), ShadowToast.getTextOfLatestToast());

        Intent numberIntent = new Intent(ctx, InputStudentNumberActivity.class).putExtra("type", "create")
                .putExtra("stuName", "李小红").putExtra("guardian", "妈妈").putExtra("classNumber", "300101");
        InputStudentNumberActivity input = Robolectric.buildActivity(InputStudentNumberActivity.class, numberIntent).setup().get();
        // With no number the input screen refuses locally; another child's number gets the
        // server's mismatch message, shown in the loading popup rather than as a plain toast, and
        // the screen stays open.
        input.findViewById(R.id.tv_title_right).performClick();
        assertEquals("请输入学号", ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.et_stu_number)).setText("S1001");
        input.findViewById(R.id.tv_title_right).performClick();
        until("the reply", () -> "学号与孩子姓名不符".equals(Children.loadingText()));
        assertTrue(!input.isFinishing());
    }

    /**
     * Builds the relation screen in create mode, carrying a Student with only its name set and the
     * class number.
     */
    private RelationActivity relation(String name, String classNumber) {
        Student student = new Student();
        student.studentName = name;
        Intent intent = new Intent(ctx, RelationActivity.class).putExtra("type", "create").putExtra("student", student)
                .putExtra("number", classNumber);
        return Robolectric.buildActivity(RelationActivity.class, intent).setup().get();
    }

    private static ShadowActivity.IntentForResult next(android.app.Activity from, Class<?> screen) {
        // Peeking waits without consuming the started intent, so the get that follows returns that
        // same one.
        until("the next screen", () -> shadowOf(from).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        return next;
    }
}
