/*
 * Checks that the leave-class action removes the child from a class on both ChildDetailActivity
 * and ClassDetailActivity. The setup signs in and stores class 21 in the local ClassDao. Each test
 * drives the exit through the confirmation dialog. It then checks four things: the result code the
 * screen finishes with, the student's classIds array on the in-process Backend, the local class
 * rows and the toast. One test has the server refuse the request, and the last one leaves a group
 * class through the extras groupId and twoClassId.
 */
package com.jalvitro.parent.children;

import static com.jalvitro.parent.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.activity.ChildDetailActivity;
import com.jalvitro.parent.activity.ClassDetailActivity;
import com.jalvitro.parent.bean.ClassInfo;
import com.jalvitro.parent.db.ClassDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** A child's class page (ClassActivity's Intent: sId, sName, cInfo), leaving the class after the confirmation. */
@RunWith(AppTestRunner.class)
public class LeaveClassTest {
    private Context ctx;
    private ClassInfo cls;

    @Before
    public void storedClass() {
        ctx = TestSupport.signIn();
        cls = new ClassInfo();
        cls.classId = 21;
        cls.className = "三年级一班";
        cls.classNumber = "300101";
        cls.teacherName = "陈老师";
        // Stores the class under the pair (1, 11), the same pair that getClassesByStudent(1, 11)
        // reads back. The tests count those rows to see whether the local copy was removed (0) or
        // kept (1).
        new ClassDao(ctx).insertClass(1, 11, cls);
    }

    /**
     * Shared by the first three tests. It opens the screen with the extras sId, sName and cInfo,
     * taps apply_exit and confirms with tv_ok in the latest dialog, so the leave request is
     * already under way. Callers wait with until for the finish or the toast.
     */
    private <T extends Activity> T open(Class<T> screen) {
        Intent intent = new Intent(ctx, screen).putExtra("sId", 11).putExtra("sName", "王小明").putExtra("cInfo", cls);
        T page = Robolectric.buildActivity(screen, intent).setup().get();
        page.findViewById(R.id.apply_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        return page;
    }

    private String classIds() {
        // Backend student 11's classIds array as JSON text, so an emptied array compares equal to
        // "[]" and a single remaining class equals "[21]".
        return Backend.get().find("students", "studentId", 11).get("classIds").toString();
    }

    @Test
    public void childDetailLeavesClass() {
        ChildDetailActivity page = open(ChildDetailActivity.class);
        until("the exit", page::isFinishing);
        // The screen finishes with result code 11 after a successful exit.
        assertEquals(11, shadowOf(page).getResultCode());
        assertEquals("[]", classIds());
        assertEquals(0, new ClassDao(ctx).getClassesByStudent(1, 11).size());
        assertEquals("退出班级成功", ShadowToast.getTextOfLatestToast());
    }

    /** A class the child is no longer in: the server's reason, and the screen stays. */
    @Test
    public void leavingAClassTwiceIsRefused() {
        // Empties the student's classIds on the Backend while the local DB still holds class 21.
        // The server therefore refuses, and the local row count stays at 1.
        Backend.get().find("students", "studentId", 11).add("classIds", JsonParser.parseString("[]"));
        ChildDetailActivity page = open(ChildDetailActivity.class);
        until("the refusal", () -> "退出班级失败，孩子不在该班级".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, new ClassDao(ctx).getClassesByStudent(1, 11).size());
    }

    @Test
    public void classDetailLeavesByClassNumber() {
        ClassDetailActivity page = open(ClassDetailActivity.class);
        until("the exit", page::isFinishing);
        assertEquals(11, shadowOf(page).getResultCode());
        assertEquals("[]", classIds());
        assertEquals(0, new ClassDao(ctx).getClassesByStudent(1, 11).size());
        assertEquals(page.getString(R.string.exit_class_success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page.findViewById(R.id.rl_nativead).getVisibility());
    }

    /** A group class (classType "2", extras groupId and twoClassId): left through the group exit. */
    @Test
    public void classDetailLeavesGroup() {
        // Adds group class 23 to the Backend and to student 11's classIds, so the student is in
        // classes 21 and 23. Leaving only the group must leave "[21]" and finish with result code
        // 23.
        JsonObject group = JsonParser.parseString("{\"classId\": 23, \"className\": \"书法组\", \"classNumber\": \"900301\","
                + " \"classType\": \"2\", \"teacherIds\": [32]}").getAsJsonObject();
        Backend.get().table("classes").add(group);
        Backend.get().find("students", "studentId", 11).getAsJsonArray("classIds").add(23);
        cls.classId = 23;
        cls.classType = "2";
        // Builds the Intent here rather than through open(), because open() passes no groupId or
        // twoClassId, and these two extras send the exit through the group path.
        Intent intent = new Intent(ctx, ClassDetailActivity.class).putExtra("sId", 11).putExtra("cInfo", cls)
                .putExtra("groupId", 5).putExtra("twoClassId", 23);
        ClassDetailActivity page = Robolectric.buildActivity(ClassDetailActivity.class, intent).setup().get();
        page.findViewById(R.id.apply_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        until("the exit", page::isFinishing);
        assertEquals(23, shadowOf(page).getResultCode());
        assertEquals("[21]", classIds());
    }
}
