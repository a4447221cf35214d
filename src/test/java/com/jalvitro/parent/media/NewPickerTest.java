/*
 * Drives ImageGridActivity2 with the MediaStore rows set up by Media.gallery. open() starts the
 * picker with the chat, video and original-button extras and idles the main looper, so the grid is
 * filled before it is counted. cell() and tick() reach grid children by index, which stands for
 * the adapter position while every cell is on screen, as with these two or three items. The videos
 * come after the pictures: position 2 in the first test, position 1 in the second. The tests
 * follow the selection rules through the send label, cell alpha and check visibility, then read
 * the finishing result.
 */
package com.jalvitro.parent.media;

import static com.jalvitro.parent.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.choisepic.ImageGridActivity2;
import com.jalvitro.parent.choisepic.ImageItem;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The newer album picker (ImageGridActivity2): pictures or one video, a preview, the original-size choice. Nothing starts it; it runs by its intent. */
@RunWith(AppTestRunner.class)
public class NewPickerTest {

    /**
     * The "isChat", "showVideos" and "showOriginalButton" extras are all true, so videos are
     * listed and the original-size control is offered.
     */
    static ImageGridActivity2 open(Context ctx) {
        Intent intent = new Intent(ctx, ImageGridActivity2.class).putExtra("isChat", true).putExtra("showVideos", true)
                .putExtra("showOriginalButton", true);
        ImageGridActivity2 picker = Robolectric.buildActivity(ImageGridActivity2.class, intent).setup().get();
        // Idling lets the picker's posted loading finish before a test reads the grid.
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    static View cell(Activity picker, int position) {
        return ((GridView) picker.findViewById(R.id.gv_pics)).getChildAt(position);
    }

    /**
     * The idle after the click lets the send label and the dimming of other cells update before
     * the next assertion.
     */
    static void tick(Activity picker, int position) {
        cell(picker, position).findViewById(R.id.iv_check).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void picturesArePreviewedAndComeBackWithTheOriginalSizeChoice() throws Exception {
        Context ctx = TestSupport.signIn();
        String sea = Media.picture("sea.jpg", 400, 300);
        String trip = Media.video("trip.mp4");
        // The video row is id 3, the trip path and a length of 65000 ms.
        Media.gallery(new String[] {sea, Media.picture("cat.jpg", 300, 400)}, new Object[][] {{3, trip, 65000}});
        ImageGridActivity2 picker = open(ctx);
        assertEquals("图片", ((TextView) picker.findViewById(R.id.tv_title)).getText().toString());
        // Two picture rows plus one video row give three cells.
        assertEquals(3, ((GridView) picker.findViewById(R.id.gv_pics)).getAdapter().getCount());
        TextView length = cell(picker, 2).findViewById(R.id.tv_duration);
        assertEquals(View.VISIBLE, length.getVisibility());
        // 65000 ms is 65 s, shown as one minute and five seconds: "01:05".
        assertEquals("01:05", length.getText().toString());
        TextView send = picker.findViewById(R.id.tv_select_ok);
        // The send label ends in the number of picked items in parentheses, starting at 0.
        assertEquals(ctx.getString(R.string.send) + "(0)", send.getText().toString());

        tick(picker, 0);
        assertEquals(ctx.getString(R.string.send) + "(1)", send.getText().toString());
        // with a picture picked, the video is dimmed and refused
        assertEquals(0.4f, cell(picker, 2).findViewById(R.id.iv_image).getAlpha(), 0.01);
        tick(picker, 2);
        // Ticking the video while a picture is picked is refused with the at_most_1_pic toast, and
        // the picture stays the only one picked.
        assertEquals(ctx.getString(R.string.at_most_1_pic), ShadowToast.getTextOfLatestToast());

        picker.findViewById(R.id.tv_preview).performClick();
        View browser = picker.findViewById(R.id.rl_browse_bigpic);
        assertEquals(View.VISIBLE, browser.getVisibility());
        // The preview is built from the ticked items only: one radio child here, and one page in
        // the pager below.
        assertEquals(1, ((RadioGroup) picker.findViewById(R.id.radioGroup)).getChildCount());
        ViewGroup pager = picker.findViewById(R.id.viewPager);
        waitFor("the big picture", () -> pager.getChildCount() == 1
                && ((ImageView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0)).getDrawable() != null
                && ((ViewGroup) pager.getChildAt(0)).getChildAt(1).getVisibility() == View.GONE);
        // Back closes the browser and leaves the picker open; the one-second idle runs anything
        // posted with a delay before the visibility check.
        picker.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, browser.getVisibility());

        // Switching on the original-size choice before sending is what makes the result carry
        // "original" as true.
        picker.findViewById(R.id.rl_original).performClick();
        send.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent data = shadowOf(picker).getResultIntent();
        // Only the ticked picture comes back in "files"; the refused video is not in it.
        assertEquals(Arrays.asList(sea), data.getStringArrayListExtra("files"));
        assertTrue(data.getBooleanExtra("original", false));
    }

    @Test
    public void aVideoIsPickedAloneAndComesBack() throws Exception {
        Context ctx = TestSupport.signIn();
        String trip = Media.video("trip.mp4");
        Media.gallery(new String[] {Media.picture("sea.jpg", 40, 30)}, new Object[][] {{2, trip, 5000}});
        ImageGridActivity2 picker = open(ctx);
        // With one picture at position 0, position 1 is the video.
        tick(picker, 1);
        // the original-size choice is for pictures, and the pictures are dimmed
        assertEquals(View.GONE, picker.findViewById(R.id.rl_original).getVisibility());
        assertEquals(0.4f, cell(picker, 0).findViewById(R.id.iv_image).getAlpha(), 0.01);
        // Once a video is picked, the pictures are dimmed to 0.4 alpha and their check boxes are
        // hidden, so nothing else can be added.
        assertEquals(View.INVISIBLE, cell(picker, 0).findViewById(R.id.iv_check).getVisibility());
        picker.findViewById(R.id.tv_select_ok).performClick();
        Intent data = shadowOf(picker).getResultIntent();
        // A video returns as the "isVideo" flag plus a serialized ImageItem whose path and
        // duration match the gallery row, 5000 ms.
        assertTrue(data.getBooleanExtra("isVideo", false));
        ImageItem video = (ImageItem) data.getSerializableExtra("video");
        assertNotNull(video);
        assertEquals(trip, video.filePath);
        assertEquals(5000, video.videoDuration);
    }
}
