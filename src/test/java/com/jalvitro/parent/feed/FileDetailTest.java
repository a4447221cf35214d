/*
 * Drives the file screen through notice 601's attachment rows: downloading and then opening a
 * document, a download that finishes while the page is stopped, a file with no type, picture,
 * video and audio handling, mailing the file and ignoring it. The setup appends three file entries
 * to the note in the backend and writes a real JPEG for one of them, so the notice lists plan.pdf
 * and then the jpg, mp3 and mp4 in that order. openFile walks feed, notice and file row each time,
 * and broadcast looks up what the application sent.
 */
package com.jalvitro.parent.feed;

import static com.jalvitro.parent.TestSupport.waitFor;
import static com.jalvitro.parent.feed.FeedTests.openClass;
import static com.jalvitro.parent.feed.FeedTests.row;
import static com.jalvitro.parent.feed.FeedTests.start;
import static com.jalvitro.parent.feed.FeedTests.tapNote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.activity.FileDetailActivity;
import com.jalvitro.parent.activity.MessageDetailActivity;
import com.jalvitro.parent.config.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;

import backend.Backend;

/** A file of a notice: 601's plan.pdf, and the picture and clip the test attaches. */
@RunWith(AppTestRunner.class)
public class FileDetailTest {
    /**
     * Base of every attachment URL the tests add; plan.pdf is also read from it directly when the
     * tests play the download manager's part.
     */
    private static final String UPLOAD = "http://files.example/bjweb/upload/";
    private Context ctx;

    @Before
    public void signedIn() throws Exception {
        ctx = TestSupport.signIn();
        // The note is changed in the backend before any screen opens, so the feed and the notice
        // load the added files on their first request.
        JsonObject files = Backend.get().find("notes", "noteId", 601).getAsJsonObject("noteAnnexList");
        // Entries are appended after the note's own plan.pdf, so ll_files children run 0 plan.pdf,
        // 1 class.jpg, 2 song.mp3, 3 trip.mp4.
        files.getAsJsonArray("noteFileUrl").add(JsonParser.parseString("{\"fileId\": 2, \"url\": \"" + UPLOAD
                + "class.jpg\", \"fileName\": \"class.jpg\", \"fileSize\": \"1KB\", \"fileType\": \"jpg\"}"));
        files.getAsJsonArray("noteFileUrl").add(JsonParser.parseString("{\"fileId\": 3, \"url\": \"" + UPLOAD
                + "song.mp3\", \"fileName\": \"song.mp3\", \"fileSize\": \"1KB\", \"fileType\": \"mp3\"}"));
        files.getAsJsonArray("noteFileUrl").add(JsonParser.parseString("{\"fileId\": 4, \"url\": \"" + UPLOAD
                + "trip.mp4\", \"fileName\": \"trip.mp4\", \"fileSize\": \"1KB\", \"fileType\": \"mp4\"}"));
        // Only class.jpg gets real bytes in the upload folder: a 60x40 ARGB bitmap written as JPEG
        // at quality 90.
        try (FileOutputStream out = new FileOutputStream(new File(Backend.get().uploads, "class.jpg"))) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Opens notice 601 from the feed and taps its file row number index. */
    private FileDetailActivity openFile(int index) {
        // Feed, notice and file screen are rebuilt on every call, so two calls in one test never
        // share activities.
        MessageDetailActivity notice = start(MessageDetailActivity.class, tapNote(openClass(11, 21), 601));
        ((LinearLayout) notice.findViewById(R.id.ll_files)).getChildAt(index).performClick();
        return start(FileDetailActivity.class, shadowOf(notice).getNextStartedActivity());
    }

    @Test
    public void aDocumentIsDownloadedThenOpenedInTheReader() throws Exception {
        // Registers the system downloads provider package before any file opens, so the download
        // manager appears present.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(ctx.getPackageManager()).installPackage(downloads);
        FileDetailActivity file = openFile(0);
        assertEquals("plan.pdf", ((TextView) file.findViewById(R.id.tv_file_detail_filename)).getText().toString());
        DownloadManager manager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        // The first visit queues a download; its one request must carry the file's URL.
        try (Cursor requested = manager.query(new DownloadManager.Query())) {
            assertTrue(requested.moveToFirst());
            assertEquals(UPLOAD + "plan.pdf", requested.getString(requested.getColumnIndex(DownloadManager.COLUMN_URI)));
        }

        // the download manager's work: the server's file into the app's folder
        try (InputStream in = new URL(UPLOAD + "plan.pdf").openStream()) {
            // The copy goes into StoragePaths.getFileDir under the file's own name, where the next
            // visit finds it.
            Files.copy(in, new File(StoragePaths.getFileDir(ctx), "plan.pdf").toPath());
        }
        // On a second visit the file exists: the download panel is GONE and the reader is tried,
        // which here ends in the loader-failure toast.
        FileDetailActivity again = openFile(0);
        assertEquals(View.GONE, again.findViewById(R.id.ll_file_detail_download).getVisibility());
        assertEquals("解析器加载失败, 请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadThatEndsWhileThePageIsAwayOpensWhenTheParentComesBack() throws Exception {
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(ctx.getPackageManager()).installPackage(downloads);
        MessageDetailActivity notice = start(MessageDetailActivity.class, tapNote(openClass(11, 21), 601));
        ((LinearLayout) notice.findViewById(R.id.ll_files)).getChildAt(0).performClick();
        // A controller instead of start, so the page's lifecycle can be driven step by step.
        ActivityController<FileDetailActivity> file = Robolectric.buildActivity(FileDetailActivity.class,
                shadowOf(notice).getNextStartedActivity()).setup();
        // Pause and stop stand for the parent switching to another app while the download runs.
        file.pause().stop();

        // the download manager's work, done while the parent is in another app
        try (InputStream in = new URL(UPLOAD + "plan.pdf").openStream()) {
            Files.copy(in, new File(StoragePaths.getFileDir(ctx), "plan.pdf").toPath());
        }
        DownloadManager manager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        try (Cursor requested = manager.query(new DownloadManager.Query())) {
            assertTrue(requested.moveToFirst());
            long id = requested.getLong(requested.getColumnIndex(DownloadManager.COLUMN_ID));
            // The queued request is looked up by its id and marked successful while the page is
            // stopped.
            shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        }
        // Coming back through restart, start and resume makes the page show the downloaded state,
        // with the panel hidden and the reader tried.
        file.restart().start().resume();
        assertEquals(View.GONE, file.get().findViewById(R.id.ll_file_detail_download).getVisibility());
        assertEquals("解析器加载失败, 请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFileWithoutATypeOpens() {
        // A fifth entry with no fileType key, pointing at plan.pdf; after the three added in setup
        // it sits at ll_files index 4.
        Backend.get().find("notes", "noteId", 601).getAsJsonObject("noteAnnexList").getAsJsonArray("noteFileUrl").add(JsonParser.parseString(
                "{\"fileId\": 5, \"url\": \"" + UPLOAD + "plan.pdf\", \"fileName\": \"plan.pdf\", \"fileSize\": \"1KB\"}"));
        FileDetailActivity file = openFile(4);
        assertEquals("plan.pdf", ((TextView) file.findViewById(R.id.tv_file_detail_filename)).getText().toString());
    }

    @Test
    public void aPictureIsShownAVideoShowsItsLengthAndAClipPlays() {
        FileDetailActivity picture = openFile(1);
        // A picture shows in the web-view frame; the progress bar hides once it has loaded.
        assertEquals(View.VISIBLE, picture.findViewById(R.id.fl_webview).getVisibility());
        waitFor("the picture", () -> picture.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        // The shadow retriever reports 65000 ms for the mp4 URL; 65000 ms is 65 s, which the
        // screen shows as 01:05.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(UPLOAD + "trip.mp4", new HashMap<String, String>()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        FileDetailActivity video = openFile(3);
        assertEquals(View.VISIBLE, video.findViewById(R.id.rl_video).getVisibility());
        waitFor("the video's length", () -> "01:05".equals(((TextView) video.findViewById(R.id.tv_video_duration)).getText().toString()));

        // MediaInfo(3000, 0) is a 3000 ms clip with no preparation delay, so the player can
        // prepare the mp3 URL at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(UPLOAD + "song.mp3"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        FileDetailActivity clip = openFile(2);
        assertEquals("song.mp3", ((TextView) clip.findViewById(R.id.tv_audio_filename)).getText().toString());
        TextView play = (TextView) clip.findViewById(R.id.tv_play);
        // The first click starts playback and the label turns to the pause text later, so it is
        // polled; the second click pauses at once.
        play.performClick();
        waitFor("the clip playing", () -> ctx.getString(R.string.click_pause).equals(play.getText().toString()));
        play.performClick();
        assertEquals(ctx.getString(R.string.click_play), play.getText().toString());
    }

    @Test
    public void theFileIsSentToTheAddressTheParentEntersAndAWrongAddressIsRefused() {
        FileDetailActivity file = openFile(0);
        file.findViewById(R.id.tv_file_detail_send_to_email).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_email)).setText("parent-at-mail");
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals(ctx.getString(R.string.email_format_error), ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.et_email)).setText("parent@mail.example");
        dialog.findViewById(R.id.tv_ok).performClick();
        // Each poll advances the main looper by 200 ms so the delayed work behind the mail request
        // runs.
        waitFor("the mail", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return row("emails", "fileId", 1) != null;
        });
        // fileId 1 is plan.pdf; the mail row carries the entered address and user 1's record is
        // updated with it.
        assertEquals("parent@mail.example", row("emails", "fileId", 1).get("email").getAsString());
        assertEquals("parent@mail.example", Backend.get().find("users", "userId", 1).get("email").getAsString());
        waitFor("the download broadcast", () -> broadcast("com.jalvitro.action.download_file") != null);
    }

    @Test
    public void ignoringTheFileTellsTheServer() {
        FileDetailActivity file = openFile(0);
        file.findViewById(R.id.tv_file_detail_send_to_email_ignore).performClick();
        // Right after the click the ignore request has not reached the backend, so no row exists
        // yet.
        assertNull(row("ignoredFiles", "noteId", 601));
        TestSupport.until("the ignore", () -> "...已忽略...".equals(ShadowToast.getTextOfLatestToast()));
        // The stored row ties the ignore to note 601, student 11 and messageType 1.
        assertNotNull(row("ignoredFiles", "noteId", 601, "studentId", 11, "messageType", 1));
        assertEquals(601, broadcast("com.jalvitro.action.ignore_download_file").getIntExtra("noteId", 0));
    }

    /**
     * Scans the application's sent broadcasts and returns the first with the given action, or null
     * when none was sent.
     */
    private Intent broadcast(String action) {
        for (Intent i : shadowOf((android.app.Application) ctx).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }
}
