/*
 * Checks the big-picture browser shared by the course comment and reply screens, and the shrinking
 * of photos before upload. commentWith builds a comment screen and feeds it an album result
 * through PicturePickerTest.openAlbum. The pinch test compares the x scale of the ZoomImageView's
 * matrix before and after a two-finger gesture, and the tap test closes the browser on the reply
 * screen. The upload test rates and publishes a comment, then measures the file the backend fake
 * received. Every test signs in first and waits for the pager to hold its page before touching it.
 */
package com.jalvitro.parent.media;

import static com.jalvitro.parent.TestSupport.twoFingers;
import static com.jalvitro.parent.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.activity.AdComment;
import com.jalvitro.parent.activity.CreatePrivateChatActivity;
import com.jalvitro.parent.custom.ZoomImageView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import backend.Backend;

/** Pictures in the big view (zoomed with two fingers, closed by a tap) and made smaller before they are sent. */
@RunWith(AppTestRunner.class)
public class ImagesTest {

    /** A course comment (as the course page opens it) holding the pictures, as the album picker hands them back. */
    private static AdComment commentWith(String... paths) {
        // The companyId and state extras stand in for what the course page passes when it opens
        // the comment.
        AdComment comment = Robolectric.buildActivity(AdComment.class,
                new Intent(RuntimeEnvironment.getApplication(), AdComment.class).putExtra("companyId", "1").putExtra("state", "1")).setup().get();
        ArrayList<String> files = new ArrayList<>();
        for (String p : paths) {
            files.add(p);
        }
        // receiveResult matches the captured intent to the request code recorded when the comment
        // started the picker, so the comment treats the "files" list as the album's answer.
        shadowOf(comment).receiveResult(PicturePickerTest.openAlbum(comment).intent, 0,
                new Intent().putStringArrayListExtra("files", files));
        return comment;
    }

    /**
     * getValues fills the 3x3 matrix row by row into nine floats; only the MSCALE_X entry is read
     * as the zoom level.
     */
    private static float scale(ZoomImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void aPictureIsZoomedWithTwoFingers() throws Exception {
        TestSupport.signIn();
        AdComment comment = commentWith(Media.picture("sea.jpg", 400, 300));
        GridView grid = comment.findViewById(R.id.picGrid);
        // Clicking grid position 0, the picked picture, opens the browser on it.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        View browser = comment.findViewById(R.id.rl_browse_bigpic);
        assertEquals(View.VISIBLE, browser.getVisibility());
        ViewGroup pager = comment.findViewById(R.id.viewPager);
        // The wait ends once the pager holds one page whose second child is GONE; the first child
        // of that page is then taken as the ZoomImageView.
        waitFor("the big picture", () -> pager.getChildCount() == 1
                && ((ViewGroup) pager.getChildAt(0)).getChildAt(1).getVisibility() == View.GONE);
        ZoomImageView big = (ZoomImageView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        // Runs the main-looper tasks still pending, so the baseline scale is not read while queued
        // work on the view is waiting.
        shadowOf(Looper.getMainLooper()).idle();
        float fitted = scale(big);

        long t = SystemClock.uptimeMillis();
        big.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // OR-ing 1 << ACTION_POINTER_INDEX_SHIFT into the action marks pointer index 1, the second
        // finger, as the one going down; the same is done for its release.
        big.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200));
        big.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, 50, 250));
        big.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 250));
        // The gesture ends 10 ms after it began, with the first finger lifted.
        big.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 50, 50, 0));
        // twice the distance between the fingers, twice the size; a pinch is no tap
        assertEquals(2 * fitted, scale(big), 0.01);
        assertEquals(View.VISIBLE, browser.getVisibility());
    }

    @Test
    public void aTapClosesTheReplysBigPicture() throws Exception {
        TestSupport.signIn();
        CreatePrivateChatActivity reply = Media.reply();
        GridView grid = reply.findViewById(R.id.picGrid);
        // The last adapter position is the add tile, and the popup it opens offers the photo entry
        // that starts the album.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        ShadowActivity.IntentForResult album = shadowOf(reply).getNextStartedActivityForResult();
        ArrayList<String> files = new ArrayList<>();
        files.add(Media.picture("lunch.jpg", 64, 48));
        shadowOf(reply).receiveResult(album.intent, album.intent.getFlags(), new Intent().putStringArrayListExtra("files", files));

        // After the album result, position 0 holds the picked lunch.jpg.
        grid.performItemClick(null, 0, 0);
        View browser = reply.findViewById(R.id.rl_browse_bigpic);
        assertEquals(View.VISIBLE, browser.getVisibility());
        ViewGroup pager = reply.findViewById(R.id.viewPager);
        waitFor("the big picture", () -> pager.getChildCount() == 1);
        View big = ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 10 ms apart make a plain tap.
        big.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        big.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 100, 100, 0));
        // Advances the main-looper clock by one second, running everything posted with a delay in
        // that span before the visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, browser.getVisibility());
    }

    @Test
    public void aBigPhotoIsSentAtHalfItsSize() throws Exception {
        TestSupport.signIn();
        // external storage with room for the smaller copies
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers block counts for the external storage root, so free-space queries there see
        // room for the smaller copies.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // 2160 x 3840 pixels; the assertions below expect exactly half of each side, 1080 x 1920.
        AdComment comment = commentWith(Media.picture("class.jpg", 2160, 3840));
        // Clicks the four star views of the rating before the text is entered.
        for (int star : new int[] {R.id.iv_star5, R.id.iv_star55, R.id.iv_star555, R.id.iv_star5555}) {
            comment.findViewById(star).performClick();
        }
        ((EditText) comment.findViewById(R.id.et_comment)).setText("老师很认真");
        comment.findViewById(R.id.tv_publish).performClick();
        // Publishing goes out asynchronously, so the test polls the backend fake until a comment
        // with this text appears.
        waitFor("the comment", () -> Backend.get().find("comments", "comment", "老师很认真") != null);

        JsonObject sent = Backend.get().find("comments", "comment", "老师很认真");
        // The last path segment of the first attachment's httpUrl names the stored upload in the
        // backend fake.
        String url = sent.getAsJsonArray("annexArray").get(0).getAsJsonObject().get("httpUrl").getAsString();
        File upload = Backend.get().uploadFile(url.substring(url.lastIndexOf('/') + 1));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile fill in only the width and height without decoding
        // pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(upload.getPath(), size);
        assertEquals(1080, size.outWidth);
        assertEquals(1920, size.outHeight);
        // Besides the halved size, the file must stay within 150 KiB, which is 153600 bytes.
        assertTrue(upload.length() <= 150 * 1024);
    }
}
