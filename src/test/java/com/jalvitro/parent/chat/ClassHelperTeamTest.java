/*
 * Tests SysManagerActivity, the screen with the class-helper team's messages, and
 * CreateSysMessageActivity, which writes to the team, against the Backend's sysMessages table.
 * That table starts with two rows, as the empty-message test checks. openTeam signs in, opens the
 * team screen and waits for a known message. The tests then send a message and feed the writer's
 * result back, add a row and broadcast sys_msg_received, or long-press a row to copy its text and
 * tap its thumbnail to open the picture viewer. The view helpers settle, shows and writeUpload are
 * borrowed from PrivateChatTest.
 */
package com.jalvitro.parent.chat;

import static com.jalvitro.parent.TestSupport.describe;
import static com.jalvitro.parent.TestSupport.waitFor;
import static com.jalvitro.parent.chat.PrivateChatTest.settle;
import static com.jalvitro.parent.chat.PrivateChatTest.shows;
import static com.jalvitro.parent.chat.PrivateChatTest.writeUpload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.activity.CreateSysMessageActivity;
import com.jalvitro.parent.activity.SysManagerActivity;
import com.jalvitro.parent.db.SysMessageDao;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The class-helper team's messages, and writing to the team. */
@RunWith(AppTestRunner.class)
public class ClassHelperTeamTest {

    static SysManagerActivity openTeam() {
        TestSupport.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SysManagerActivity.class);
        SysManagerActivity a = Robolectric.buildActivity(SysManagerActivity.class, intent).setup().get();
        // The messages load off the main thread, so this polls the activity's description until a
        // message already on the server shows.
        waitFor("the team's messages", () -> describe(a).contains("新学期9月1日开学。"));
        return a;
    }

    static View shownRow(ListView list, String text) {
        // Only the list's current children are searched, after a fresh layout. A message scrolled
        // out of view is not found, and the failure names the text.
        settle(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text);
    }

    @Test
    public void teamMessagesAndWritingToTheTeam() {
        SysManagerActivity a = openTeam();
        assertTrue(describe(a).contains("班级助手团队"));

        a.findViewById(R.id.btn_send_message).performClick();
        // The send button starts the writer for a result. The writer is built from that recorded
        // intent, the way the system would start it.
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CreateSysMessageActivity.class.getName(), next.intent.getComponent().getClassName());
        CreateSysMessageActivity w = Robolectric.buildActivity(CreateSysMessageActivity.class, next.intent).setup().get();
        ((EditText) w.findViewById(R.id.et_content)).setText("孩子的班级换了，怎么修改？");
        w.findViewById(R.id.btn_send).performClick();
        // The server row is looked up by its text, and its userId must be the signed-in user 1.
        waitFor("the message on the server", () -> Backend.get().find("sysMessages", "content", "孩子的班级换了，怎么修改？") != null);
        assertEquals(1, Backend.get().find("sysMessages", "content", "孩子的班级换了，怎么修改？").get("userId").getAsInt());
        // The writer reports success with result code 7. Running a second of delayed main-looper
        // tasks then lets it finish.
        waitFor("sent", () -> shadowOf(w).getResultCode() == 7);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(w.isFinishing());

        // Robolectric does not route results between the two activities, so the same intent and
        // code 7 are handed to the team screen by hand. The screen then shows the sent text, and
        // the local table holds three messages.
        shadowOf(a).receiveResult(next.intent, 7, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(describe(a).contains("孩子的班级换了，怎么修改？"));
        assertEquals(3, new SysMessageDao(a).getMessages(1, 0, 1).size());
    }

    @Test
    public void anEmptyMessageIsRefused() {
        // Built with no extras and no sign-in. An empty send must show the edit-content toast and
        // leave the server's two rows untouched.
        CreateSysMessageActivity w = Robolectric.buildActivity(CreateSysMessageActivity.class).setup().get();
        w.findViewById(R.id.btn_send).performClick();
        assertEquals("请编辑内容", ShadowToast.getTextOfLatestToast());
        assertEquals(2, Backend.get().table("sysMessages").size());
    }

    @Test
    public void aNewTeamMessageReloadsTheList() {
        SysManagerActivity a = openTeam();
        // userId 0, unlike the parent's own 1, makes this a message from the team.
        JsonObject m = JsonParser.parseString("{\"noteID\":3,\"userId\":0,\"sysMessageType\":1,"
                + "\"content\":\"家长会改到周五。\",\"createdTime\":1700172800,\"images\":[]}").getAsJsonObject();
        Backend.get().table("sysMessages").add(m);
        // Only the broadcast makes the open screen reload. Adding the row by itself would not
        // change the list.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.jalvitro.parent.action.sys_msg_received"));
        waitFor("the new message", () -> describe(a).contains("家长会改到周五。"));
        // Two of the adapter's items are not messages, so three messages are left: the two already
        // there plus the new one.
        assertEquals(3, ((ListView) a.findViewById(R.id.lv_message)).getAdapter().getCount() - 2);
    }

    @Test
    public void aMessageIsCopiedAndItsPictureShown() throws Exception {
        // The file is written into the Backend's uploads folder under the name the message's
        // smallUrl and bigUrl use.
        writeUpload("timetable.png", new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        Backend.get().table("sysMessages").add(JsonParser.parseString("{\"noteID\":3,\"userId\":0,\"sysMessageType\":1,"
                + "\"content\":\"新课表见图\",\"createdTime\":1700172800,"
                + "\"images\":[{\"imgId\":1,\"smallUrl\":\"timetable.png\",\"bigUrl\":\"timetable.png\"}]}"));
        SysManagerActivity a = openTeam();
        ListView list = a.findViewById(R.id.lv_message);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = shownRow(list, "新课表见图");

        // The long-click listener is called directly with the row's adapter position. The copy
        // bubble it shows is the last child of the content root's first child, and tapping it
        // copies the text.
        list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
        ViewGroup content = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        View bubble = content.getChildAt(content.getChildCount() - 1);
        bubble.performClick();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("新课表见图", clip.getText().toString());

        // The thumbnail sits inside the row's picture grid. Tapping it shows the full-screen
        // viewer, and back hides it again once a second of delayed tasks has run.
        ImageView thumb = row.findViewById(R.id.gv_pictures).findViewById(R.id.iv_memo_pic);
        thumb.performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_browse_bigpic).getVisibility());
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, a.findViewById(R.id.rl_browse_bigpic).getVisibility());

        // Opened again, the viewer still has one page dot for its one picture.
        thumb.performClick();
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.radioGroup)).getChildCount());
    }
}
