/*
 * Checks the notice detail screen for notice 601, which setup opens fresh from class 21's feed
 * before every test, keeping the feed and the detail in fields. It covers the content, the
 * read-receipt dialog, the file row's intent, signing and its effect on the backend, the local
 * store and the feed row; a sign broadcast; the voice clip and the copy bubble; and the
 * big-picture viewer with pinch zoom, save and back. touch builds multi-pointer MotionEvents and
 * scale reads the image matrix's x scale.
 */
package com.jalvitro.parent.feed;

import static com.jalvitro.parent.TestSupport.waitFor;
import static com.jalvitro.parent.feed.FeedTests.list;
import static com.jalvitro.parent.feed.FeedTests.openClass;
import static com.jalvitro.parent.feed.FeedTests.row;
import static com.jalvitro.parent.feed.FeedTests.start;
import static com.jalvitro.parent.feed.FeedTests.tapNote;
import static com.jalvitro.parent.feed.FeedTests.waitForNote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.activity.ClassActivity;
import com.jalvitro.parent.activity.FileDetailActivity;
import com.jalvitro.parent.activity.MessageDetailActivity;
import com.jalvitro.parent.bean.NormalFile;
import com.jalvitro.parent.config.AppPaths;
import com.jalvitro.parent.db.NotificationDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A notice opened from the class feed. */
@RunWith(AppTestRunner.class)
public class MessageDetailTest {
    private Context ctx;
    private ClassActivity feed;
    private MessageDetailActivity detail;

    @Before
    public void openNotice() {
        ctx = TestSupport.signIn();
        feed = openClass(11, 21);
        // The feed is kept because the signing test later hands the detail's result back to it.
        detail = start(MessageDetailActivity.class, tapNote(feed, 601));
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheNoticeAndSigningItMarksItSignedHereOnTheServerAndInTheFeed() throws Exception {
        assertEquals("本周五下午开家长会，请准时参加。", text(R.id.tv_contentText));
        assertEquals("来自：陈老师", text(R.id.tv_from));
        assertEquals(1, ((ListView) detail.findViewById(R.id.lv_audios)).getAdapter().getCount());
        assertEquals(1, ((GridView) detail.findViewById(R.id.gv_pictures)).getAdapter().getCount());
        TextView file = (TextView) ((LinearLayout) detail.findViewById(R.id.ll_files)).getChildAt(0);
        assertEquals("plan.pdf", file.getText().toString());
        // an unread notice tells the parent the teacher now knows it was read
        android.app.Dialog read = ShadowDialog.getLatestDialog();
        assertEquals("已通知老师，您已阅读此消息", ((TextView) read.findViewById(R.id.tv_dialog_content)).getText().toString());
        // OK closes the read-receipt dialog.
        read.findViewById(R.id.tv_ok).performClick();
        assertFalse(read.isShowing());

        file.performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(FileDetailActivity.class.getName(), open.getComponent().getClassName());
        // The file row passes a NormalFile with fileId 1 and the note id as the String "601".
        assertEquals(1, ((NormalFile) open.getSerializableExtra("file")).fileId);
        assertEquals("601", open.getStringExtra("noteId"));

        Button sign = (Button) detail.findViewById(R.id.bt_sign);
        assertEquals("点击签字", sign.getText().toString());
        sign.performClick();
        waitFor("the signature", () -> "家长已签字".equals(sign.getText().toString()));
        // A signed notice's button is disabled, so it cannot be signed twice.
        assertFalse(sign.isEnabled());
        assertNotNull(row("noteSigns", "noteId", 601, "studentId", 11, "userId", 1));
        assertEquals(1, new NotificationDao(ctx).getSignStatus(1, 601, 11));

        detail.onBackPressed();
        assertEquals(601, shadowOf(detail).getResultCode());
        // The detail was started for a result; delivering code 601 to that request makes the
        // feed's first row show the signed label.
        shadowOf(feed).receiveResult(shadowOf(feed).getNextStartedActivityForResult().intent, 601, null);
        View row = list(feed).getView(0, null, null);
        assertEquals("已签字", ((TextView) row.findViewById(R.id.tv_sign)).getText().toString());
    }

    @Test
    public void aSignatureFromTheOtherParentAlsoMarksTheOpenNotice() {
        Intent signed = new Intent("com.jalvitro.parent.action.message_sing");
        signed.putExtra("noteId", 601);
        // Only the broadcast is sent, with no backend change, yet the open notice's button turns
        // to the signed label.
        ctx.sendBroadcast(signed);
        waitFor("the signed button", () -> "家长已签字".equals(((Button) detail.findViewById(R.id.bt_sign)).getText().toString()));
    }

    @Test
    public void playsTheVoiceClipAndCopiesTheText() throws Exception {
        // Registers a 6000 ms clip at the notice's audio URL so the shadow media player can
        // prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppPaths.BASE_PATH + "n601.amr"), new ShadowMediaPlayer.MediaInfo(6000, 0));
        ListView clips = (ListView) detail.findViewById(R.id.lv_audios);
        View clip = clips.getAdapter().getView(0, null, clips);
        // A 6000 ms clip is shown as 6".
        assertEquals("6\"", ((TextView) clip.findViewById(R.id.tv_time)).getText().toString());
        clip.performClick();
        waitFor("the clip playing", () -> clip.findViewById(R.id.iv_audio_).getVisibility() == View.VISIBLE);


        TextView content = (TextView) detail.findViewById(R.id.tv_contentText);
        // The long press adds a copy bubble as rl_root's last child; clicking it copies the text
        // and removes the bubble, so indexOfChild returns -1.
        content.performLongClick();
        ViewGroup root = (ViewGroup) detail.findViewById(R.id.rl_root);
        View bubble = root.getChildAt(root.getChildCount() - 1);
        assertTrue(bubble instanceof ImageView);
        bubble.performClick();
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("本周五下午开家长会，请准时参加。", clipboard.getText().toString());
        assertEquals(-1, root.indexOfChild(bubble));
    }

    @Test
    public void aPictureOpensBigZoomsWithTwoFingersAndIsSavedFromALongPress() throws Exception {
        GridView grid = (GridView) detail.findViewById(R.id.gv_pictures);
        View thumb = grid.getAdapter().getView(0, null, grid);
        thumb.performClick();
        View big = detail.findViewById(R.id.rl_browse_bigpic);
        assertEquals(View.VISIBLE, big.getVisibility());
        ViewPager pager = (ViewPager) detail.findViewById(R.id.viewPager);
        // The pager builds its page later, so the wait is for exactly one child.
        waitFor("the page", () -> pager.getChildCount() == 1);
        // The image is the first child of the page's FrameLayout.
        ImageView image = (ImageView) ((FrameLayout) pager.getChildAt(0)).getChildAt(0);
        waitFor("the big picture", () -> "show".equals(image.getTag()));

        float before = scale(image);
        long t = SystemClock.uptimeMillis();
        // Pinch: one finger at (100,100), a second pointer down at index 1 at (150,150), then both
        // move to (50,50) and (250,250); the distance grows from about 71 to about 283, about 4
        // times, so the x scale must rise.
        touch(image, t, MotionEvent.ACTION_DOWN, 100, 100);
        touch(image, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 150, 150);
        touch(image, t, MotionEvent.ACTION_MOVE, 50, 50, 250, 250);
        assertTrue(scale(image) > before);

        // A fresh single-finger down precedes the long press, whose popup item saves the big
        // picture to AppPaths.IMAGE_DIR as n601_b.png.
        touch(image, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 100, 100);
        image.performLongClick();
        shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
        waitFor("the saved picture", () -> new File(AppPaths.IMAGE_DIR, "n601_b.png").exists());

        // Back with the viewer open closes only the viewer; the screen stays.
        detail.onBackPressed();
        assertEquals(View.GONE, big.getVisibility());
        assertFalse(detail.isFinishing());
    }

    private static float scale(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // MSCALE_X is index 0 of the 3x3 matrix read into values.
        return values[Matrix.MSCALE_X];
    }

    private static void touch(View view, long downTime, int action, float... xy) {
        // xy holds x,y pairs, one pair per pointer, with pointer ids 0 to n-1; an odd trailing
        // value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The zeros and ones after coords are metaState, buttonState, xPrecision, yPrecision,
        // deviceId, edgeFlags, source and flags, in MotionEvent.obtain's order.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, n, props, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }
}
