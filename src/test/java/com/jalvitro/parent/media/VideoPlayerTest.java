/*
 * Drives MyVideoPlayer through the newer picker's preview in one test. The signed-in parent's
 * gallery holds one 65-second video, and the preview button opens the player. The test then checks
 * the shown length, starts playback once a surface is handed over, seeks to the middle, enters and
 * leaves full screen, pauses, and closes with back. The metadata and media-info shadows are
 * registered for the video's path before the picker opens, so both can answer for that path.
 * PlayerController.getInstance() is the shared state read to tell whether the video is playing.
 */
package com.jalvitro.parent.media;

import static com.jalvitro.parent.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.choisepic.ImageGridActivity2;
import com.jalvitro.parent.videoplayer.MyVideoPlayer;
import com.jalvitro.parent.videoplayer.PlayerController;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The video player (MyVideoPlayer) as the newer picker's preview uses it: length, play, seek, full screen, pause. */
@RunWith(AppTestRunner.class)
public class VideoPlayerTest {

    @Test
    public void aPickedVideoPlaysSeeksGoesFullScreenAndPauses() throws Exception {
        TestSupport.signIn();
        String trip = Media.video("trip.mp4");
        Media.gallery(new String[0], new Object[][] {{1, trip, 0}});
        // The retriever shadow answers the length query and the player shadow answers playback,
        // both with the same 65000 ms.
        ShadowMediaMetadataRetriever.addMetadata(trip, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(trip), new ShadowMediaPlayer.MediaInfo(65000, 0));
        ImageGridActivity2 picker = NewPickerTest.open(TestSupport.signIn());
        // Ticks item 0, the only video, before a preview is asked for.
        NewPickerTest.tick(picker, 0);
        picker.findViewById(R.id.tv_preview).performClick();

        MyVideoPlayer player = picker.findViewById(R.id.videoplayer);
        assertEquals(View.VISIBLE, player.getVisibility());
        TextView length = player.findViewById(R.id.tv_video_duration);
        // The length is polled because it is filled in after the player becomes visible: 65000 ms
        // is 65 s, shown as 01:05.
        waitFor("the video's length", () -> "01:05".equals(length.getText().toString()));

        player.findViewById(R.id.iv_play_or_pause).performClick();
        // the screen hands the player its drawing surface
        TextureView texture = (TextureView) ((ViewGroup) player.findViewById(R.id.fl_textureview_container)).getChildAt(0);
        // Robolectric gives no real surface, so the test calls the listener itself with a 640x360
        // SurfaceTexture. Playing is only awaited after this call.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        waitFor("playing", () -> PlayerController.getInstance().isPlaying());

        SeekBar seek = player.findViewById(R.id.bottom_seek_progress);
        // Start and stop tracking bracket the progress change the way a drag would, so the change
        // passes through the player's own touch callbacks.
        player.onStartTrackingTouch(seek);
        seek.setProgress(seek.getMax() / 2);
        player.onStopTrackingTouch(seek);
        TextView passed = player.findViewById(R.id.tv_passed_time);
        // Half of 65 s is 32.5 s, so the passed label must reach at least 00:32; the 00:40 bound
        // leaves room for playback that continues meanwhile. Comparing the strings works because
        // both are zero-padded mm:ss of the same width.
        TestSupport.until("half way", () -> passed.getText().toString().compareTo("00:32") >= 0);
        assertTrue(passed.getText().toString().compareTo("00:40") < 0);
        assertTrue(PlayerController.getInstance().isPlaying());

        ViewGroup content = picker.findViewById(android.R.id.content);
        player.findViewById(R.id.iv_screen_model).performClick();
        // The full-screen player is looked up under id 13579 in the activity's content view.
        // Finding the same TextureView inside it shows the surface was moved, not recreated.
        MyVideoPlayer full = content.findViewById(13579);
        assertNotNull(full);
        assertEquals(texture, ((ViewGroup) full.findViewById(R.id.fl_textureview_container)).getChildAt(0));
        full.findViewById(R.id.iv_screen_model).performClick();
        // After leaving full screen, the id is gone from the content view and the TextureView is
        // back in the inline player.
        assertNull(content.findViewById(13579));
        assertEquals(texture, ((ViewGroup) player.findViewById(R.id.fl_textureview_container)).getChildAt(0));

        // The same button now pauses, and it stays visible so playback can be resumed.
        player.findViewById(R.id.iv_play_or_pause).performClick();
        assertFalse(PlayerController.getInstance().isPlaying());
        assertEquals(View.VISIBLE, player.findViewById(R.id.iv_play_or_pause).getVisibility());

        // back closes the player and stops the video
        picker.onBackPressed();
        // One second of main-looper idle lets any posted work from back run before visibility is
        // read; the picker itself stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, player.getVisibility());
        assertFalse(picker.isFinishing());
    }
}
