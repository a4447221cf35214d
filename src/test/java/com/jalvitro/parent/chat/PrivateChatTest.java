/*
 * Tests PrivateChatActivity, the chat with one teacher, opened through the teacher list so its
 * intent is exactly the one the list builds. The static helpers are shared with the other chat
 * tests. row builds a laid-out view for the adapter item whose text or title matches, and settle
 * lays a view out again at its size. shows searches the visible views for text. addTeacherMessage
 * adds a row to the Backend's chats table, has checks a user id in a JSON array, and writeUpload
 * puts a file in the Backend's uploads folder. The tests cover reading and signing, older pages,
 * links, copying, the picture viewer with zoom and save, clips played in order, and push-driven
 * reloads.
 */
package com.jalvitro.parent.chat;

import static com.jalvitro.parent.TestSupport.describe;
import static com.jalvitro.parent.TestSupport.twoFingers;
import static com.jalvitro.parent.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.activity.PrivateChatActivity;
import com.jalvitro.parent.activity.PrivateChatLlistActivity;
import com.jalvitro.parent.activity.UrlActivity;
import com.jalvitro.parent.bean.PrivateChat;
import com.jalvitro.parent.config.AppPaths;
import com.jalvitro.parent.db.PrivateChatDao;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** A chat with one teacher: the thread, signing, older pages, links, copying, pictures, voice clips, pushes. */
@RunWith(AppTestRunner.class)
public class PrivateChatTest {

    /** The chat as the teacher list opens it. */
    static PrivateChatActivity openChat(String teacher) {
        // Tapping the teacher's row records the start intent, and the chat is built from that
        // intent.
        PrivateChatLlistActivity list = PrivateChatListTest.openList();
        PrivateChatListTest.row(list, teacher).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        PrivateChatActivity a = Robolectric.buildActivity(PrivateChatActivity.class, intent).setup().get();
        // The adapter has two items besides the messages, so more than two means the thread has
        // arrived.
        waitFor("the thread", () -> ((ListView) a.findViewById(R.id.lv_message)).getAdapter().getCount() > 2);
        return a;
    }

    /** The list's row for the chat's message that has the text. */
    static View row(PrivateChatActivity a, String text) {
        ListView list = a.findViewById(R.id.lv_message);
        // Walks every adapter position, not only the visible children, so off-screen messages are
        // found too. String.valueOf turns a null noteText or title into "null" rather than
        // throwing.
        for (int p = 0; p < list.getCount(); p++) {
            Object item = list.getItemAtPosition(p);
            if (item instanceof PrivateChat && (String.valueOf(((PrivateChat) item).noteText).contains(text)
                    || String.valueOf(((PrivateChat) item).title).contains(text))) {
                // No convertView is passed, so a fresh row is built each call. It is measured at
                // the list's width with free height and laid out at the origin, and it is never
                // attached to the list. A polling caller therefore sees the adapter's latest data
                // on each try.
                View row = list.getAdapter().getView(p, null, list);
                row.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
                return row;
            }
        }
        throw new AssertionError("no message with " + text + " in\n" + describe(a));
    }

    /** Lays the view out again now, as the next frame would. */
    static void settle(View v) {
        // Posted work runs first. The view is then measured exactly at its current size and laid
        // out at its current bounds, so children react to data changes without the view resizing.
        shadowOf(Looper.getMainLooper()).idle();
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }

    static boolean shows(View v, String text) {
        // A hidden view hides its whole subtree here, even if a child is marked visible. Only the
        // view's own flag and those below it are checked, not its ancestors.
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A teacher's message in class 21 to child 11; pictures and clips as the server names them. */
    static JsonObject addTeacherMessage(int noteId, int time, String text, String images, String audios) {
        // Every message uses child 11, class 21 and teacher 31, is from user 0, and starts
        // unsigned, with no reminder and empty readBy and signedBy lists.
        JsonObject c = JsonParser.parseString("{\"studentId\":11,\"classId\":21,\"teacherId\":31,\"fromUserId\":0,"
                + "\"messageType\":1,\"isSignature\":0,\"remindSignature\":0,\"readBy\":[],\"signedBy\":[]}").getAsJsonObject();
        c.addProperty("noteId", noteId);
        c.addProperty("noteAddTime", time);
        c.addProperty("noteText", text);
        // images and audios are passed as JSON text, for example "[]" for none, and parsed into
        // arrays.
        c.add("images", JsonParser.parseString(images));
        c.add("audios", JsonParser.parseString(audios));
        Backend.get().table("chats").add(c);
        return c;
    }

    static boolean has(JsonArray users, int userId) {
        // The array's JSON text is matched with word boundaries around the id. For example "[12]"
        // does not match user 1, while "[1,12]" does.
        return users.toString().matches(".*\\b" + userId + "\\b.*");
    }

    static void writeUpload(String name, byte[] content) throws Exception {
        // Overwrites any file of that name already in the uploads folder.
        try (FileOutputStream out = new FileOutputStream(new File(Backend.get().uploads, name))) {
            out.write(content);
        }
    }

    @Test
    public void threadIsReadAndANoteSigned() {
        PrivateChatActivity a = openChat("陈老师");
        assertEquals("陈老师", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        // Opening the chat marks note 504 as read by user 1 on the server, and the row shows the
        // read notice.
        View note = row(a, "本周作业已布置，请家长签字。");
        assertTrue(shows(note, "已通知老师您已阅读此消息"));
        assertTrue(has(Backend.get().find("chats", "noteId", 504).getAsJsonArray("readBy"), 1));

        Button sign = note.findViewById(R.id.bt_sign);
        assertEquals("点击签字", sign.getText().toString());
        sign.performClick();
        // The sign is polled twice: first the server's signedBy, then a freshly built row whose
        // button shows the signed label. The local row's signtype is then 1.
        waitFor("the signature", () -> has(Backend.get().find("chats", "noteId", 504).getAsJsonArray("signedBy"), 1));
        waitFor("the signed button", () -> ((Button) row(a, "本周作业已布置").findViewById(R.id.bt_sign)).getText().toString().equals("家长已签字"));
        assertEquals(1, new PrivateChatDao(a).queryLastPrivateChat(1, 11, 21, 31).signtype);
    }

    @Test
    public void anotherGuardiansSignaturePushMarksTheOpenChat() {
        PrivateChatActivity a = openChat("陈老师");
        assertEquals("点击签字", ((Button) row(a, "本周作业已布置").findViewById(R.id.bt_sign)).getText().toString());
        // The push as the push service broadcasts it; the teacher list behind the chat passes it on.
        Intent signed = new Intent("com.jalvitro.parent.action.silence _message");
        signed.putExtra("json", "{\"messageState\":9,\"type\":1,\"commentInfo\":{\"studentId\":11,\"classId\":21,"
                + "\"commentId\":504,\"studentName\":\"王小明\",\"guardianStatu\":\"妈妈\"}}");
        RuntimeEnvironment.getApplication().sendBroadcast(signed);
        waitFor("the signed button", () -> ((Button) row(a, "本周作业已布置").findViewById(R.id.bt_sign)).getText().toString().equals("家长已签字"));
    }

    @Test
    public void pullingLoadsOlderMessages() {
        for (int i = 0; i < 10; i++) {
            // Ten extra messages, each a second apart and stamped earlier than the ones already in
            // the chat, so "旧消息0" is the oldest of the ten.
            addTeacherMessage(600 + i, 1690000000 + i, "旧消息" + i, "[]", "[]");
        }
        PrivateChatActivity a = openChat("陈老师");
        ListView list = a.findViewById(R.id.lv_message);
        // Header and footer rows besides ten messages.
        assertEquals(12, list.getAdapter().getCount());
        // Called directly, as a pull would. The page of older messages adds four items, taking the
        // count from 12 to 16.
        a.onRefresh();
        waitFor("the older page", () -> list.getAdapter().getCount() == 16);
        assertTrue(shows(row(a, "旧消息0"), "旧消息0"));
    }

    @Test
    public void linkOpensItsPageAndTextIsCopied() {
        PrivateChatActivity a = openChat("陈老师");
        // The row's notification area opens UrlActivity with the message's title and address as
        // extras.
        row(a, "春游安全须知").findViewById(R.id.notification_list).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(UrlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("春游安全须知", page.getStringExtra("title"));
        assertEquals("http://www.school-app.example/notice/spring-trip", page.getStringExtra("url"));

        ListView list = a.findViewById(R.id.lv_message);
        ViewGroup root = (ViewGroup) list.getRootView().findViewById(android.R.id.content);
        // Row 2 (after the list header) is the parent's own reply.
        list.getOnItemLongClickListener().onItemLongClick(list, row(a, "收到，谢谢老师。"), 2, 0);
        // The copy bubble is the last child added under the content root's first child. Tapping it
        // copies the reply and removes the bubble, which leaves it with no parent.
        ViewGroup content = (ViewGroup) root.getChildAt(0);
        View bubble = content.getChildAt(content.getChildCount() - 1);
        assertTrue(bubble instanceof ImageView);
        bubble.performClick();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("收到，谢谢老师。", clip.getText().toString());
        assertEquals(null, bubble.getParent());
    }

    @Test
    public void picturesBrowseZoomAndSave() throws Exception {
        // A 900 by 600 single-colour bitmap is PNG-encoded and uploaded. Message 700 uses that
        // file for both its small and big picture.
        Bitmap bitmap = Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        writeUpload("class-photo.png", png.toByteArray());
        addTeacherMessage(700, 1700002400, "春游照片", "[{\"imgId\":1,\"smallUrl\":\"class-photo.png\",\"bigUrl\":\"class-photo.png\"}]", "[]");
        PrivateChatActivity a = openChat("陈老师");

        ImageView thumb = row(a, "春游照片").findViewById(R.id.gv_pictures).findViewById(R.id.iv_memo_pic);
        thumb.performClick();
        View viewer = a.findViewById(R.id.rl_browse_bigpic);
        assertEquals(View.VISIBLE, viewer.getVisibility());
        // The root is laid out again so the pager has its first page. That page's first child is
        // the big ImageView, tagged "show" once the picture has loaded.
        settle(viewer.getRootView());
        ViewGroup page = (ViewGroup) ((ViewGroup) a.findViewById(R.id.viewPager)).getChildAt(0);
        ImageView big = (ImageView) page.getChildAt(0);
        waitFor("the big picture", () -> "show".equals(big.getTag()));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        float[] values = new float[9];
        big.getImageMatrix().getValues(values);
        // The horizontal scale of the image matrix right after loading is the fitted size that
        // zooming is measured against.
        float fit = values[Matrix.MSCALE_X];
        // Two fingers moving apart zoom in.
        long t = SystemClock.uptimeMillis();
        big.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The index shift puts pointer index 1 into the action, so this is the second finger going
        // down.
        big.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200));
        big.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, 50, 250));
        big.getImageMatrix().getValues(values);
        // Spreading the fingers must raise the scale to more than one and a half times the fitted
        // scale.
        assertTrue("zoomed in from " + fit + " to " + values[Matrix.MSCALE_X], values[Matrix.MSCALE_X] > fit * 1.5f);
        big.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 250));
        big.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 50, 50, 0));

        // A long press offers to save it.
        big.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_DOWN, 100, 100, 0));
        big.performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The save item dismisses the popup, and the saved copy is expected under CHAT_IMAGES with
        // the uploaded file's name.
        popup.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
        assertTrue(!popup.isShowing());
        // The gallery takes no picture here, so it is fetched into the chat pictures folder.
        waitFor("the saved picture", () -> ShadowToast.getTextOfLatestToast().startsWith("文件保存成功"));
        assertTrue(new File(AppPaths.CHAT_IMAGES + "class-photo.png").exists());

        // Back hides the viewer once a second of delayed main-looper tasks has run.
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, viewer.getVisibility());
    }

    @Test
    public void voiceClipsPlayOneAfterAnother() throws Exception {
        // The uploaded files carry an "Audio" prefix that the message urls do not. The fetched
        // copies are then looked for under the urls' own names in BASE_PATH.
        writeUpload("Audiofirst.amr", new byte[] {1, 2, 3});
        writeUpload("Audiosecond.amr", new byte[] {4, 5, 6});
        addTeacherMessage(701, 1700002400, "两段语音",
                "[]", "[{\"audioId\":1,\"url\":\"first.amr\",\"audioTime\":1},{\"audioId\":2,\"url\":\"second.amr\",\"audioTime\":1}]");
        // Every data source reports a 1000 ms duration with no preparation delay, so a clip ends
        // after one second of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        PrivateChatActivity a = openChat("陈老师");
        // The newest message is scrolled into view at the bottom of the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView list = a.findViewById(R.id.lv_message);
        settle(list);
        View shown = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Keeps the last visible child that shows the message text, among the rows laid out
            // after scrolling.
            shown = shows(list.getChildAt(i), "两段语音") ? list.getChildAt(i) : shown;
        }
        ViewGroup clips = shown.findViewById(R.id.gv_audio);
        // The clip label is audioTime followed by a double quote, so an audioTime of 1 reads 1".
        assertEquals("1\"", ((TextView) clips.getChildAt(0).findViewById(R.id.tv_audio_time)).getText().toString());
        clips.getChildAt(0).findViewById(R.id.rl_audio).performClick();
        waitFor("the first clip fetched", () -> new File(AppPaths.BASE_PATH + "first.amr").exists());
        // When the first clip ends, the next one is selected and played, so it is fetched too.
        waitFor("the second clip", () -> {
            // Each poll runs half a second of looper time, which lets the first clip's one-second
            // playback finish and the next clip start. The list is then laid out again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            settle(list);
            return new File(AppPaths.BASE_PATH + "second.amr").exists();
        });
    }

    @Test
    public void newMessagePushReloadsTheThread() {
        PrivateChatActivity a = openChat("陈老师");
        // Message 702 is only on the server. The thread does not show it until a matching push
        // arrives.
        addTeacherMessage(702, 1700003000, "请明早八点到校。", "[]", "[]");
        Application app = RuntimeEnvironment.getApplication();
        // another class's message is left to the sender, which counts it as unread
        Intent other = new Intent("com.jalvitro.parent.action.chat_received");
        other.putExtra("studentId", 11);
        other.putExtra("classId", 22);
        int[] result = {0};
        // An ordered broadcast with a final receiver that records the result code, starting from
        // RESULT_OK. A push for class 22 must leave that code alone and must not reload the
        // six-item thread.
        app.sendOrderedBroadcast(other, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = getResultCode();
            }
        }, null, Activity.RESULT_OK, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, result[0]);
        assertEquals(6, ((ListView) a.findViewById(R.id.lv_message)).getCount());

        Intent push = new Intent("com.jalvitro.parent.action.chat_received");
        push.putExtra("studentId", 11);
        push.putExtra("classId", 21);
        // With the chat's own child and class, the thread reloads and gains the new message, seven
        // items in all.
        app.sendOrderedBroadcast(push, null);
        waitFor("the new message", () -> ((ListView) a.findViewById(R.id.lv_message)).getCount() == 7);
        assertTrue(shows(row(a, "请明早八点到校。"), "请明早八点到校。"));
    }
}
