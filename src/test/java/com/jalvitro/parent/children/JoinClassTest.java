package com.jalvitro.parent.children;

import static com.jalvitro.parent.children.Children.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;


import com.google.gson.JsonObject;
import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.activity.JoinClassAutomaticallyActivity;
import com.jalvitro.parent.activity.RelationActivity;
import com.jalvitro.parent.bean.Student;
import com.jalvitro.parent.db.ClassDao;
import com.jalvitro.parent.db.StudentDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import backend.Backend;

@RunWith(AppTestRunner.class)
public class JoinClassTest {
    private Context ctx;

    @Before
    public void signIn() {
        ctx = Children.signIn();
    }

    /** Invitation page, child's name, relation: the new child is in the class on the server and in the local DB. */
    @Test
    public void joinByInvitation() {
        Intent invite = new Intent(ctx, JoinClassAutomaticallyActivity.class)
                .putExtra("args", new String[] {"n~##~300101", "h~##~", "t~##~陈老师", "c~##~三年级一班"});
        JoinClassAutomaticallyActivity join = Robolectric.buildActivity(JoinClassAutomaticallyActivity.class, invite).setup().get();
        ((EditText) join.findViewById(R.id.et_child_name)).setText("赵小军");
        join.findViewById(R.id.bt_join).performClick();
        ShadowActivity.IntentForResult next = shadowOf(join).getNextStartedActivityForResult();
        assertEquals(RelationActivity.class.getName(), next.intent.getComponent().getClassName());

        RelationActivity relation = Robolectric.buildActivity(RelationActivity.class, next.intent).setup().get();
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

        shadowOf(join).receiveResult(next.intent, -5, shadowOf(relation).getResultIntent());
        assertTrue(join.isFinishing());
    }
}
