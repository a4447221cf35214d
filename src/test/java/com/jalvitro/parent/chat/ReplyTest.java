/*
 * Drives the reply screen end to end under Robolectric: a reply is opened from a private chat,
 * filled with text, an emoji, a picked picture and a recorded clip, sent to the in-process
 * backend, and its result is handed back to the chat. The helpers are used in a fixed order:
 * replyIntent captures the intent the chat started, open builds the reply screen from it, and
 * addPicture and recordOneSecond then act on that built screen. Chat setup, row lookup and view
 * settling are reused from PrivateChatTest.
 */
package com.jalvitro.parent.chat;

import static com.jalvitro.parent.TestSupport.touch;
import static com.jalvitro.parent.TestSupport.waitFor;
import static com.jalvitro.parent.chat.PrivateChatTest.openChat;
import static com.jalvitro.parent.chat.PrivateChatTest.settle;
import static com.jalvitro.parent.chat.PrivateChatTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.jalvitro.parent.activity.CreatePrivateChatActivity;
import com.jalvitro.parent.activity.PrivateChatActivity;
import com.jalvitro.parent.choisepic.ImageGridActivity;
import com.jalvitro.parent.config.AppPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Replying to a teacher: text with an emoji, a picture and a held-down voice clip. */
@RunWith(AppTestRunner.class)
public class ReplyTest {

    /** The reply screen as the chat's reply button opens it (request 8). */
    static Intent replyIntent(PrivateChatActivity chat) {
        // Clicking the chat's reply button must start the reply screen for a result; the captured
        // intent is returned so a later receiveResult on the chat can match it.
        chat.findViewById(R.id.btn_send_message).performClick();
        ShadowActivity.IntentForResult next = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(CreatePrivateChatActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(8, next.requestCode);
        return next.intent;
    }

    static CreatePrivateChatActivity open(Intent intent) {
        // setup runs the create, start and resume steps, so the returned screen has its views
        // ready for clicks.
        return Robolectric.buildActivity(CreatePrivateChatActivity.class, intent).setup().get();
    }

    /** A camera-sized photo on the device, as the picture picker returns it. */
    static String photo(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A small 64 by 48 bitmap filled with one colour is written as a JPEG to the app's cache
        // directory, so the picker result points at a real file.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF88AA33);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getPath();
    }

    /** Picks a picture through the add cell, the popup's album entry and the picker's result. */
    static void addPicture(Activity a, GridView grid, String path) {
        // The add cell is the grid's last cell, so clicking position count minus one opens the
        // popup.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.item_popupwindows_Photo).performClick();
        // Choosing the album entry must start the image grid picker for a result; its reply is
        // faked with the single path in the files list extra.
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity.class.getName(), picker.intent.getComponent().getClassName());
        ArrayList<String> files = new ArrayList<>();
        files.add(path);
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("files", files));
    }

    @Test
    public void replyWithEmojiPictureAndVoiceShowsInTheChat() throws Exception {
        PrivateChatActivity chat = openChat("陈老师");
        Intent replyIntent = replyIntent(chat);
        CreatePrivateChatActivity r = open(replyIntent);
        assertEquals("陈老师", ((TextView) r.findViewById(R.id.tv_title)).getText().toString());

        EditText content = r.findViewById(R.id.et_content);
        content.setText("好的，已准备");
        // The emoji toggle shows the expression pager; settling lays out its pages so the first
        // emoji cell exists before it is clicked, and that cell appends the code [e0] to the text.
        r.findViewById(R.id.ib_keyboardOrExpression).performClick();
        ViewGroup pager = r.findViewById(R.id.vp_expression);
        settle(pager.getRootView());
        ((ViewGroup) pager.getChildAt(0)).getChildAt(0).findViewById(R.id.iv_expression).performClick();
        assertEquals("好的，已准备[e0]", content.getText().toString());

        addPicture(r, r.findViewById(R.id.picGrid), photo("lunch.jpg"));

        recordOneSecond(r);
        // Once the finger lifts, the speak label is back to its idle text, showing recording has
        // stopped.
        assertEquals("按住说话", ((TextView) r.findViewById(R.id.tv_speak)).getText().toString());

        r.findViewById(R.id.btn_send).performClick();
        // Sending completes asynchronously, so the test polls the backend for a chat with the
        // matching note text, then checks sender 1, teacher 31, one image and an audio time of 1.
        waitFor("the reply on the server", () -> Backend.get().find("chats", "noteText", "好的，已准备[e0]") != null);
        JsonObject sent = Backend.get().find("chats", "noteText", "好的，已准备[e0]");
        assertEquals(1, sent.get("fromUserId").getAsInt());
        assertEquals(31, sent.get("teacherId").getAsInt());
        assertEquals(1, sent.getAsJsonArray("images").size());
        assertEquals("1", sent.getAsJsonArray("audios").get(0).getAsJsonObject().get("audioTime").getAsString());
        // A result code of 8 marks the reply as saved; advancing the main looper by a second lets
        // the remaining posted work run before the finishing check.
        waitFor("the reply saved", () -> shadowOf(r).getResultCode() == 8);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(r.isFinishing());

        // Handing the same intent back to the chat with code 8 is followed by a row with the
        // reply's text in the chat.
        shadowOf(chat).receiveResult(replyIntent, 8, null);
        assertTrue(shows(PrivateChatTest.row(chat, "好的，已准备"), "好的，已准备"));
    }

    @Test
    public void aRecordedClipPlaysToItsEndAfterTheTeachersClip() throws Exception {
        PrivateChatTest.writeUpload("Audioask.amr", new byte[] {1, 2, 3});
        PrivateChatTest.addTeacherMessage(701, 1700002400, "请回一段语音", "[]", "[{\"audioId\":1,\"url\":\"ask.amr\",\"audioTime\":1}]");
        // Every media source reports a 1000 ms duration with no preparation delay, so a clip plays
        // for exactly one simulated second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        PrivateChatActivity chat = openChat("陈老师");
        ((ViewGroup) PrivateChatTest.row(chat, "请回一段语音").findViewById(R.id.gv_audio)).getChildAt(0).findViewById(R.id.rl_audio).performClick();
        // The fetch completes asynchronously, so the test waits for the file and then drains the
        // main looper before opening the reply.
        waitFor("the teacher's clip fetched", () -> new File(AppPaths.BASE_PATH + "ask.amr").exists());
        shadowOf(Looper.getMainLooper()).idle();

        CreatePrivateChatActivity r = open(replyIntent(chat));
        recordOneSecond(r);

        // A tap plays the clip, and the row shows it playing until the clip's end.
        ListView clips = r.findViewById(R.id.ll_audios);
        settle(clips);
        View clip = clips.getChildAt(0);
        // A down then up touch plays the recorded clip; half a second in, the playing indicator
        // iv_audio_ is visible, and one more second passes the 1000 ms end, so iv_audio is back
        // and the indicator is gone.
        touch(clip.findViewById(R.id.rl_audio), MotionEvent.ACTION_DOWN);
        touch(clip.findViewById(R.id.rl_audio), MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, clip.findViewById(R.id.iv_audio_).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, clip.findViewById(R.id.iv_audio).getVisibility());
        assertEquals(View.GONE, clip.findViewById(R.id.iv_audio_).getVisibility());
    }

    /** Holds the speak button for a second; the clip's file is what the microphone would write. */
    private static void recordOneSecond(CreatePrivateChatActivity r) throws Exception {
        r.findViewById(R.id.tv_voice).performClick();
        View speak = r.findViewById(R.id.iv_speak);
        // Epoch seconds are read around the touch down and an empty .amr file is made for each
        // second in that range, so the file named after the recording's second exists even if the
        // clock ticks during the touch; for example, seconds 100 and 101 both get a file.
        long before = System.currentTimeMillis() / 1000;
        touch(speak, MotionEvent.ACTION_DOWN);
        long after = System.currentTimeMillis() / 1000;
        for (long s = before; s <= after; s++) {
            new FileOutputStream(AppPaths.BASE_PATH + s + ".amr").close();
        }
        TextView speakText = r.findViewById(R.id.tv_speak);
        // The label reading 00:59 is taken as one second recorded; lifting the finger then ends
        // the recording.
        waitFor("one second recorded", () -> speakText.getText().toString().equals("00:59"));
        touch(speak, MotionEvent.ACTION_UP);
    }

    @Test
    public void anEmptyReplyIsRefused() {
        CreatePrivateChatActivity r = open(replyIntent(openChat("陈老师")));
        // Sending with nothing entered only shows the edit-content toast and leaves the screen
        // open.
        r.findViewById(R.id.btn_send).performClick();
        assertEquals("请编辑内容", ShadowToast.getTextOfLatestToast());
        assertTrue(!r.isFinishing());
    }

    @Test
    public void aTeacherWhoTakesNoRepliesShowsWhy() {
        // This teacher does not take replies, so the button starts no screen; instead a dialog
        // gives the reason with the teacher's name.
        PrivateChatActivity chat = openChat("刘老师");
        chat.findViewById(R.id.btn_send_message).performClick();
        assertNull(shadowOf(chat).getNextStartedActivity());
        TextView why = ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_dialog_content);
        assertEquals("刘老师暂不接收家长回复", why.getText().toString());
    }
}
