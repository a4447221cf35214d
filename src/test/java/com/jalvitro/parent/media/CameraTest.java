/*
 * Drives the hold-to-record screen under Robolectric. The setup registers a back camera as id 0
 * and a front camera as id 1, and makes every media player report a 3000 ms clip. open() builds
 * the activity and fires surfaceCreated on the fake surface holder's callbacks. Each test then
 * works only through touches and clicks, and reads the camera id last opened, view visibilities
 * and the activity result. The camera info has to be registered before open(), because the first
 * test expects id 0 to be open straight after it.
 */
package com.jalvitro.parent.media;

import static com.jalvitro.parent.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.config.StoragePaths;
import com.jalvitro.parent.videoplayer.MyCameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** Recording a video by holding the button (MyCameraActivity); nothing starts it, so it runs by its intent. */
@RunWith(AppTestRunner.class)
public class CameraTest {
    /**
     * Comes from signIn; it is used to build the intent and later to look up the video directory
     * that the returned path must lie in.
     */
    private Context ctx;

    @Before
    public void aPhoneWithTwoCameras() {
        ctx = TestSupport.signIn();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Ids 0 and 1 are what getLastOpenedCameraId reports in the switching test, so the back
        // camera at 0 is the one expected after open().
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        // the clip the camera recorded, as the preview player reads it
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** The screen with its camera surface ready. */
    private MyCameraActivity open() {
        // setup() takes the activity through creation up to resumed and visible, so its views and
        // listeners exist before the surface step.
        MyCameraActivity camera = Robolectric.buildActivity(MyCameraActivity.class, new Intent(ctx, MyCameraActivity.class))
                .setup().get();
        // The fake holder keeps the callbacks the screen registered, and each one is called by
        // hand so the screen gets a surface before any test step.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) camera.findViewById(R.id.surfaceview_video))
                .getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return camera;
    }

    @Test
    public void aVideoHeldForThreeSecondsGoesBackToTheCaller() {
        MyCameraActivity camera = open();
        // Each click on the switch toggles the id: 0 after open, 1 after one click, 0 again after
        // the second.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        camera.findViewById(R.id.iv_video_change_camera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        camera.findViewById(R.id.iv_video_change_camera).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        ImageView record = camera.findViewById(R.id.iv_video_recoder);
        // Pressing starts recording, and while it runs the camera switch is hidden.
        TestSupport.touch(record, MotionEvent.ACTION_DOWN);
        assertEquals(View.GONE, camera.findViewById(R.id.iv_video_change_camera).getVisibility());
        long start = System.currentTimeMillis();
        // Waits in real wall-clock time past 3000 ms, so this test takes over three seconds; the
        // clip must pass the minimum length that the short-clip test runs into.
        waitFor("three seconds of recording", () -> System.currentTimeMillis() - start > 3000);
        assertTrue(record.getDrawable() != null);
        // Releasing ends the recording: the record bar goes away and the finish panel with the
        // confirm button appears.
        TestSupport.touch(record, MotionEvent.ACTION_UP);
        assertEquals(View.GONE, camera.findViewById(R.id.ll_video_recoder).getVisibility());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.rl_video_finish).getVisibility());

        camera.findViewById(R.id.iv_video_ok).performClick();
        assertTrue(camera.isFinishing());
        // 18 is the result code the screen returns to its caller, and the "video-path" extra must
        // point to an .mp4 inside the app's video directory.
        assertEquals(18, shadowOf(camera).getResultCode());
        String path = shadowOf(camera).getResultIntent().getStringExtra("video-path");
        assertTrue(path, path.startsWith(StoragePaths.getVideoDir(ctx)) && path.endsWith(".mp4"));
    }

    @Test
    public void aVideoUnderTwoSecondsIsDroppedAndTheCameraComesBack() {
        MyCameraActivity camera = open();
        ImageView record = camera.findViewById(R.id.iv_video_recoder);
        TestSupport.touch(record, MotionEvent.ACTION_DOWN);
        // Down and up come back to back, so the clip lasts almost no time.
        TestSupport.touch(record, MotionEvent.ACTION_UP);
        assertEquals("录制时间太短", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.ll_video_recoder).getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.rl_video_finish).getVisibility());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.iv_video_change_camera).getVisibility());
        // The short clip is discarded on the same screen: the activity stays open and returns
        // nothing.
        assertTrue(!camera.isFinishing());
    }
}
