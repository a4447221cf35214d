/*
 * Tests CreateHomeworkActivity, opened straight from an intent carrying child 11, task 7, taskMode
 * 3 and a task name. The first test builds homework from text, an expression, a picture and a
 * recorded clip, sends it and reads it back from the Backend's homework table, then waits for
 * result code 16 and the screen finishing. The second test checks that an empty send and a
 * too-short recording are both refused and that nothing reaches the server. The picture and
 * expression steps reuse helpers from ReplyTest and PrivateChatTest.
 */
package com.jalvitro.parent.chat;

import static com.jalvitro.parent.TestSupport.touch;
import static com.jalvitro.parent.TestSupport.waitFor;
import static com.jalvitro.parent.chat.ReplyTest.addPicture;
import static com.jalvitro.parent.chat.ReplyTest.photo;
import static com.jalvitro.parent.chat.PrivateChatTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.activity.CreateHomeworkActivity;
import com.jalvitro.parent.config.AppPaths;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** A child's homework: text, a picture, a voice clip; nothing in the app opens it, so it runs by its intent. */
@RunWith(AppTestRunner.class)
public class HomeworkTest {

    static CreateHomeworkActivity open() {
        // Sign-in comes first, so the screen has a user when it sends. With taskMode 3 the type
        // label reads as the voice type the first test checks.
        TestSupport.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateHomeworkActivity.class);
        intent.putExtra("sId", 11);
        intent.putExtra("taskId", 7);
        intent.putExtra("taskMode", 3);
        intent.putExtra("tName", "语文朗读");
        return Robolectric.buildActivity(CreateHomeworkActivity.class, intent).setup().get();
    }

    @Test
    public void homeworkWithTextPictureAndClipIsSent() throws Exception {
        CreateHomeworkActivity a = open();
        assertEquals("语音", ((TextView) a.findViewById(R.id.tv_create_homework_type)).getText().toString());
        EditText content = a.findViewById(R.id.et_content);
        content.setText("已朗读第三课");
        // Switches the input panel to expressions. The root is laid out again so the pager's first
        // page has its cells, and the second cell appends "[e1]" to the text.
        a.findViewById(R.id.ib_keyboardOrExpression).performClick();
        ViewGroup pager = a.findViewById(R.id.vp_expression);
        settle(pager.getRootView());
        ((ViewGroup) pager.getChildAt(0)).getChildAt(1).findViewById(R.id.iv_expression).performClick();
        assertEquals("已朗读第三课[e1]", content.getText().toString());

        GridView pictures = a.findViewById(R.id.picGrid);
        addPicture(a, pictures, photo("page.jpg"));
        // The picture opens full screen, and back closes it.
        pictures.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_browse_bigpic).getVisibility());
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, a.findViewById(R.id.rl_browse_bigpic).getVisibility());

        // The voice button shows only while the text is empty; the recording panel is the same.
        a.findViewById(R.id.rl_speak).setVisibility(View.VISIBLE);
        View speak = a.findViewById(R.id.iv_speak);
        // Whole seconds taken just before and after the press.
        long before = System.currentTimeMillis() / 1000;
        touch(speak, MotionEvent.ACTION_DOWN);
        long after = System.currentTimeMillis() / 1000;
        // A clip file is written under every whole-second timestamp from before to after, so
        // whichever second the press fell in, a clip named after it exists.
        for (long s = before; s <= after; s++) {
            try (FileOutputStream clip = new FileOutputStream(AppPaths.BASE_PATH + s + ".amr")) {
                clip.write(new byte[] {'#', '!', 'A', 'M', 'R'});
            }
        }
        TextView speakText = a.findViewById(R.id.tv_speak);
        // The timer text is polled until it reaches the value the test takes as two recorded
        // seconds; the sent clip's audioTime of "2" is checked further down.
        waitFor("two seconds recorded", () -> speakText.getText().toString().equals("00:58"));
        touch(speak, MotionEvent.ACTION_UP);
        // After release the clip is kept, and the audio list holds exactly one entry.
        assertEquals(1, ((ListView) a.findViewById(R.id.ll_audios)).getAdapter().getCount());

        a.findViewById(R.id.btn_send).performClick();
        waitFor("the homework on the server", () -> Backend.get().table("homework").size() == 1);
        JsonObject sent = Backend.get().table("homework").get(0).getAsJsonObject();
        assertEquals("已朗读第三课[e1]", sent.get("content").getAsString());
        assertEquals(11, sent.get("studentId").getAsInt());
        assertEquals(7, sent.get("taskId").getAsInt());
        assertEquals(1, sent.getAsJsonArray("images").size());
        // audioTime is sent as the string "2", the length in seconds from the recording above.
        assertEquals("2", sent.getAsJsonArray("audios").get(0).getAsJsonObject().get("audioTime").getAsString());
        waitFor("sent", () -> shadowOf(a).getResultCode() == 16);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptyHomeworkAndATooShortClipAreRefused() {
        CreateHomeworkActivity a = open();
        // No text, pictures or clips: the send is refused with the edit-content toast.
        a.findViewById(R.id.btn_send).performClick();
        assertEquals("请编辑内容", ShadowToast.getTextOfLatestToast());

        View speak = a.findViewById(R.id.iv_speak);
        // Pressing and releasing with no time between is too short a recording. The warning text
        // is shown, no clip is listed, and the homework table stays empty.
        touch(speak, MotionEvent.ACTION_DOWN);
        touch(speak, MotionEvent.ACTION_UP);
        assertEquals("录音时间太短", ((TextView) a.findViewById(R.id.tv_warning)).getText().toString());
        assertEquals(0, ((ListView) a.findViewById(R.id.ll_audios)).getAdapter().getCount());
        assertEquals(0, Backend.get().table("homework").size());
    }
}
