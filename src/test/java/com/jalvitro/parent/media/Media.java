package com.jalvitro.parent.media;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalvitro.parent.activity.CreatePrivateChatActivity;
import com.jalvitro.parent.choisepic.MediaImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;

/** Helpers of the media tests: pictures and videos on the device and in its MediaStore, the reply screen. */
final class Media {
    private Media() {
    }

    /** A w x h JPEG in the device's camera folder. */
    static String picture(String name, int w, int h) throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM");
        dir.mkdirs();
        File f = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3388CC);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getPath();
    }

    /** A video file's bytes (the players learn its length and frames from the media shadows). */
    static String video(String name) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        return f.getPath();
    }

    /**
     * The MediaStore rows the album pickers query: pictures (id, path), newest first, with no thumbnails, and
     * videos (id, path, length in ms). Robolectric's FakeMediaProvider keeps every collection in one table (a
     * video would be listed among the pictures) and has no video thumbnails, so each query's rows are given.
     */
    static void gallery(String[] pictures, Object[][] videos) throws Exception {
        ShadowContentResolver.registerProviderInternal("media", null);
        // The pickers' loader keeps the first application's resolver; each test has a new one.
        Field context = MediaImageLoader.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, null);
        Object[][] rows = new Object[pictures.length][];
        for (int i = 0; i < pictures.length; i++) {
            rows[i] = new Object[] {pictures.length - i, pictures[i]};
        }
        table(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA);
        table(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new Object[0][],
                MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA);
        table(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videos, MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION);
        table(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, new Object[0][],
                MediaStore.Video.Thumbnails.VIDEO_ID, MediaStore.Video.Thumbnails.DATA);
    }

    private static void table(Uri uri, Object[][] rows, String... columns) {
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(columns));
        cursor.setResults(rows);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(uri, cursor);
    }

    /** A reply to teacher 31, as the chat with him opens it. */
    static CreatePrivateChatActivity reply() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreatePrivateChatActivity.class)
                .putExtra("sId", 11).putExtra("cId", 21).putExtra("tId", 31).putExtra("tName", "陈老师");
        return Robolectric.buildActivity(CreatePrivateChatActivity.class, intent).setup().get();
    }
}
