/*
 * Tests PrivateChatLlistActivity, the list of a child's teachers in one class, with unread counts
 * and signature state. openList opens it for child 11 in class 21 the way a class screen does and
 * waits for a teacher name. row finds a teacher's row among the list's current children. One test
 * checks the counts and the signature label, then taps a row and checks the PrivateChatActivity
 * intent and the count being cleared. The other sends a remind-sign broadcast and a signature
 * push, then checks the row's colour and label, the stored auxiliary text and the message_sing
 * broadcast passed on. PrivateChatTest opens its chats through these helpers.
 */
package com.jalvitro.parent.chat;

import static com.jalvitro.parent.TestSupport.describe;
import static com.jalvitro.parent.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.activity.PrivateChatActivity;
import com.jalvitro.parent.activity.PrivateChatLlistActivity;
import com.jalvitro.parent.bean.ClassInfo;
import com.jalvitro.parent.bean.ClassMessageMix;
import com.jalvitro.parent.db.PrivateChatAuxiliaryDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The teachers of a class with their unread counts; sign and remind pushes. */
@RunWith(AppTestRunner.class)
public class PrivateChatListTest {

    /** As a class screen opens it: the child and the class. */
    static PrivateChatLlistActivity openList() {
        TestSupport.signIn();
        ClassInfo cla = new ClassInfo();
        cla.classId = 21;
        cla.className = "三年级一班";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateChatLlistActivity.class);
        intent.putExtra("sId", 11);
        intent.putExtra("cla", cla);
        PrivateChatLlistActivity a = Robolectric.buildActivity(PrivateChatLlistActivity.class, intent).setup().get();
        // The teachers load off the main thread, so this waits for one known name.
        waitFor("the teachers", () -> describe(a).contains("刘老师"));
        return a;
    }

    /** The list row of a teacher. */
    static View row(PrivateChatLlistActivity a, String teacher) {
        ListView list = a.findViewById(R.id.lv_message);
        // Only attached children are searched, so a teacher's row scrolled out of view is not
        // found. The error includes the description of the whole screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_teacher_name);
            if (name != null && name.getText().toString().equals(teacher)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + teacher + " in\n" + describe(a));
    }

    @Test
    public void teachersWithUnreadCountsOpenTheirChat() {
        PrivateChatLlistActivity a = openList();
        View chen = row(a, "陈老师");
        // Teacher 31 has three unread messages and an unsigned note; the other teacher has one
        // unread message.
        assertEquals("3", ((TextView) chen.findViewById(R.id.item_chat_tv_unread)).getText().toString());
        assertEquals("未签字", ((TextView) chen.findViewById(R.id.tv_sign)).getText().toString());
        assertEquals("1", ((TextView) row(a, "刘老师").findViewById(R.id.item_chat_tv_unread)).getText().toString());

        // The intent carries the child, the class, the unread count and the teacher's
        // ClassMessageMix. The row's badge is hidden afterwards, which this polls for.
        chen.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PrivateChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(11, next.getIntExtra("sId", 0));
        assertEquals(21, next.getIntExtra("cId", 0));
        assertEquals(3, next.getIntExtra("unread", 0));
        assertEquals(31, ((ClassMessageMix) next.getSerializableExtra("mess")).teacherId);
        waitFor("the unread count cleared", () -> chen.findViewById(R.id.item_chat_tv_unread).getVisibility() == View.GONE);
    }

    @Test
    public void remindAndSignPushesChangeTheRow() {
        PrivateChatLlistActivity a = openList();
        Application app = RuntimeEnvironment.getApplication();
        Intent remind = new Intent("com.jalvitro.parent.action.remind_sign");
        // The remind push names note 504 of child 11 in class 21. The row's sign label must turn
        // the reminder colour, compared with the value of the color_f74c31 resource.
        remind.putExtra("json", "{\"studentId\":11,\"classId\":21,\"noteId\":504,\"signatureType\":2}");
        app.sendBroadcast(remind);
        waitFor("the reminder colour", () -> ((ColorDrawable) row(a, "陈老师").findViewById(R.id.tv_sign).getBackground())
                .getColor() == a.getResources().getColor(R.color.color_f74c31));

        // Another guardian signed note 504: messageState 9, type 1 is a private note's signature.
        Intent signed = new Intent("com.jalvitro.parent.action.silence _message");
        signed.putExtra("json", "{\"messageState\":9,\"type\":1,\"commentInfo\":{\"studentId\":11,\"classId\":21,"
                + "\"commentId\":504,\"studentName\":\"王小明\",\"guardianStatu\":\"妈妈\"}}");
        app.sendBroadcast(signed);
        waitFor("the row signed", () -> ((TextView) row(a, "陈老师").findViewById(R.id.tv_sign)).getText().toString().equals("已签字"));
        // The stored auxiliary text joins studentName and guardianStatu from the push and adds the
        // signed suffix.
        assertTrue(new PrivateChatAuxiliaryDao(app).queryAuxiliaries(1, 11, 504).contains("王小明妈妈已签字"));
        boolean told = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // Scans every broadcast sent so far, so the order of sends does not matter. Only
            // message_sing for note 504 counts.
            told |= "com.jalvitro.parent.action.message_sing".equals(sent.getAction()) && sent.getIntExtra("noteId", 0) == 504;
        }
        assertTrue("an open chat is told the note is signed", told);
    }
}
