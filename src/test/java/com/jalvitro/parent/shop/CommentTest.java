/*
 * Exercises the course comment screen: four star ratings, text, photos picked in the album screen,
 * publishing to the backend, and the message for each rejected attempt. open() starts the screen
 * with the extras the detail screen sends. rate() clicks one star in each of the four rows,
 * pickPhotos() goes through the grid's add tile and its popup to the album screen and feeds back a
 * result, and photo() writes small files to attach. The first test checks the stored comment and
 * its uploads; the second checks the missing-rating, blank-text and unknown-course refusals and
 * that none of them stored a comment.
 */
package com.jalvitro.parent.shop;

import static com.jalvitro.parent.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.activity.AdComment;
import com.jalvitro.parent.activity.AdCommentList;
import com.jalvitro.parent.choisepic.ImageGridActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Writing a comment on a course: four star ratings, text and photos from the album. */
@RunWith(AppTestRunner.class)
public class CommentTest {
    private static AdComment open(String courseId) {
        // as AdDetailActivity's "write a comment" opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdComment.class)
                .putExtra("companyId", courseId).putExtra("state", "1").putExtra("title", "小学语文阅读提高班");
        return Robolectric.buildActivity(AdComment.class, intent).setup().get();
    }

    private static void rate(AdComment page) {
        // The stored scores are expected as 4, 5, 3 and 2 for effective, teacher, environment and
        // service, so each of these four ids is the star giving that score in its row, clicked in
        // that order.
        for (int star : new int[] {R.id.iv_star4, R.id.iv_star55, R.id.iv_star333, R.id.iv_star2222}) {
            page.findViewById(star).performClick();
        }
    }

    /** Picks the photos in the album screen, as ImageGridActivity hands them back. */
    private static void pickPhotos(AdComment page, ArrayList<String> paths) {
        GridView grid = (GridView) page.findViewById(R.id.picGrid);
        // The add tile is the grid's last item, so its position is count − 1; with no photos yet
        // the count is 1 and the tile is at 0, and after two photos the count is 3.
        int add = grid.getAdapter().getCount() - 1;
        // The tile's view is built from the adapter rather than taken from the grid's children.
        grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
        // Tapping the add tile shows a popup; its photo entry is what starts the album screen.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        Intent album = shadowOf(page).getNextStartedActivity();
        assertEquals(ImageGridActivity.class.getName(), album.getComponent().getClassName());
        // The album's answer is replayed with result code 0 and the chosen paths in the "files"
        // list extra.
        shadowOf(page).receiveResult(album, 0, new Intent().putStringArrayListExtra("files", paths));
    }

    private static String photo(Context ctx, String name) throws IOException {
        // Each file holds the 11 bytes written below, so each upload found on the backend is
        // expected to be 11 bytes long too.
        File f = new File(ctx.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3});
        }
        return f.getPath();
    }

    @Test
    public void publishesStarsTextAndPhotosThenShowsTheComments() throws IOException {
        Context ctx = TestSupport.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AdComment page = open("1");
        assertEquals("小学语文阅读提高班", ((TextView) page.findViewById(R.id.tv_lesson_name)).getText().toString());
        rate(page);
        // After all four ratings, the first level label is expected to show the R.string.manyi
        // text.
        assertEquals(ctx.getString(R.string.manyi), ((TextView) page.findViewById(R.id.tv_level1)).getText().toString());
        ((EditText) page.findViewById(R.id.et_comment)).setText("阅读方法很实用");
        ArrayList<String> photos = new ArrayList<>();
        photos.add(photo(ctx, "a.png"));
        photos.add(photo(ctx, "b.png"));
        pickPhotos(page, photos);
        // two photos and the add tile
        assertEquals(3, ((GridView) page.findViewById(R.id.picGrid)).getAdapter().getCount());

        page.findViewById(R.id.tv_publish).performClick();
        // The backend starts with two comments, as the refusal test confirms, so a third means the
        // published comment was stored, and it gets commentId 3.
        waitFor("the comment", () -> Backend.get().table("comments").size() == 3);
        JsonObject c = Backend.get().find("comments", "commentId", 3);
        assertEquals("阅读方法很实用", c.get("comment").getAsString());
        assertEquals("1", c.get("targetId").getAsString());
        // The signed-in parent from TestSupport.signIn is expected to have user id 1.
        assertEquals(1, c.get("userId").getAsInt());
        assertEquals("4 5 3 2", c.get("effectiveScore") + " " + c.get("teacherScore") + " " + c.get("environmentScore") + " " + c.get("serviceScore"));
        assertEquals(2, c.getAsJsonArray("annexArray").size());
        for (JsonElement image : c.getAsJsonArray("annexArray")) {
            // The file name is the last path segment of the stored URL, and it is looked up among
            // the backend's uploaded files.
            String url = image.getAsJsonObject().get("httpUrl").getAsString();
            assertTrue(Backend.get().uploadFile(url.substring(url.lastIndexOf('/') + 1)).length() == 11);
        }

        // After a successful publish the screen sets result code 100, opens AdCommentList for the
        // same course id and finishes.
        TestSupport.until("the comment list", page::isFinishing);
        assertEquals(100, shadowOf(page).getResultCode());
        Intent list = shadowOf(page).getNextStartedActivity();
        assertEquals(AdCommentList.class.getName(), list.getComponent().getClassName());
        assertEquals("1", list.getStringExtra("companyId"));
    }

    @Test
    public void mistakesShowTheirMessages() {
        Context ctx = TestSupport.signIn();
        AdComment page = open("1");
        ((EditText) page.findViewById(R.id.et_comment)).setText("不错");
        page.findViewById(R.id.tv_publish).performClick();
        // With text present but no stars, the rating check comes first and shows complete_scoring.
        assertEquals(ctx.getString(R.string.complete_scoring), ShadowToast.getTextOfLatestToast());
        rate(page);
        ((EditText) page.findViewById(R.id.et_comment)).setText("  ");
        page.findViewById(R.id.tv_publish).performClick();
        assertEquals(ctx.getString(R.string.fill_comments), ShadowToast.getTextOfLatestToast());

        // the server refuses a comment on a course it does not have, and says why
        AdComment gone = open("99");
        rate(gone);
        ((EditText) gone.findViewById(R.id.et_comment)).setText("不错");
        gone.findViewById(R.id.tv_publish).performClick();
        waitFor("the refusal", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && "评论的课程或机构不存在".equals(((TextView) d.findViewById(R.id.tv_text)).getText().toString());
        });
        // Still two comments: none of the refused attempts stored anything.
        assertEquals(2, Backend.get().table("comments").size());
    }
}
