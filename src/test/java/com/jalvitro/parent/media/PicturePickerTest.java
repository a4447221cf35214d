/*
 * Exercises the album picker as the course comment opens it. openAlbum grants storage permissions,
 * clicks the comment grid's add tile and the popup's photo entry, then returns the activity the
 * comment started for result; ImagesTest also uses it. start() builds the picker from an intent
 * and idles the main looper. The done label counts the pictures the caller already holds plus
 * those ticked, against a limit of nine. Clicking it finishes with the ticked paths in "files",
 * which the comment then receives.
 */
package com.jalvitro.parent.media;

import static com.jalvitro.parent.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.activity.AdComment;
import com.jalvitro.parent.choisepic.ImageGridActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The album picker (ImageGridActivity) as a course comment opens it: up to nine pictures go back to the comment. */
@RunWith(AppTestRunner.class)
public class PicturePickerTest {

    /** The comment's add tile, the popup's album entry: the picker started for result 2. */
    static ShadowActivity.IntentForResult openAlbum(AdComment comment) {
        // Both storage permissions are granted to the application before the add tile is clicked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GridView grid = comment.findViewById(R.id.picGrid);
        // The add tile is the grid's last adapter position.
        int add = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        // The comment's startActivityForResult call is captured here, with the intent and request
        // code the test checks.
        return shadowOf(comment).getNextStartedActivityForResult();
    }

    private static ImageGridActivity start(Intent intent) {
        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    private static void tick(ImageGridActivity picker, int position) {
        GridView grid = picker.findViewById(R.id.gv_pics);
        // Clicking a cell's check view toggles that picture; the label updates without an extra
        // idle.
        grid.getChildAt(position).findViewById(R.id.iv_check).performClick();
    }

    @Test
    public void picturesTickedInTheAlbumComeBackToTheComment() throws Exception {
        TestSupport.signIn();
        String sea = Media.picture("sea.jpg", 400, 300);
        String cat = Media.picture("cat.jpg", 300, 400);
        String map = Media.picture("BaiduMap_tile.jpg", 64, 64);
        String tree = Media.picture("tree.jpg", 500, 500);
        // Media.gallery gives the four rows ids 4, 3, 2 and 1 in this order, and lists no videos.
        Media.gallery(new String[] {sea, cat, map, tree}, new Object[0][]);
        AdComment comment = Robolectric.buildActivity(AdComment.class,
                new Intent(RuntimeEnvironment.getApplication(), AdComment.class).putExtra("companyId", "1")).setup().get();

        ShadowActivity.IntentForResult album = openAlbum(comment);
        assertEquals(ImageGridActivity.class.getName(), album.intent.getComponent().getClassName());
        assertEquals(2, album.requestCode);
        ImageGridActivity picker = start(album.intent);
        assertEquals("图片", ((TextView) picker.findViewById(R.id.tv_title)).getText().toString());
        GridView grid = picker.findViewById(R.id.gv_pics);
        // the map app's tiles are no photos
        assertEquals(3, grid.getAdapter().getCount());
        waitFor("the thumbnails", () -> ((ImageView) grid.getChildAt(2).findViewById(R.id.iv_image)).getDrawable() != null);

        tick(picker, 0);
        // Positions 0 and 2 are sea and tree once the map tile is excluded.
        tick(picker, 2);
        TextView done = picker.findViewById(R.id.tv_title_right);
        // Two ticked, nothing held by the caller: 2 of 9.
        assertEquals("完成[2/9]", done.getText().toString());
        done.performClick();
        assertTrue(picker.isFinishing());
        Intent picked = shadowOf(picker).getResultIntent();
        // The paths come back in the order they were ticked, sea then tree.
        assertEquals(Arrays.asList(sea, tree), picked.getStringArrayListExtra("files"));

        // The picker's own result code and intent are handed back, which lets the comment add both
        // pictures.
        shadowOf(comment).receiveResult(album.intent, shadowOf(picker).getResultCode(), picked);
        // two pictures and the add tile
        assertEquals(3, ((GridView) comment.findViewById(R.id.picGrid)).getAdapter().getCount());
    }

    @Test
    public void picturesTheCallerHoldsCountTowardsNine() throws Exception {
        TestSupport.signIn();
        Media.gallery(new String[] {Media.picture("a.jpg", 40, 40), Media.picture("b.jpg", 40, 40)}, new Object[0][]);
        ImageGridActivity picker = start(new Intent(RuntimeEnvironment.getApplication(), ImageGridActivity.class)
                .putExtra("size", 8));
        TextView done = picker.findViewById(R.id.tv_title_right);
        assertEquals("完成[8/9]", done.getText().toString());
        tick(picker, 0);
        assertEquals("完成[9/9]", done.getText().toString());
        // A tenth picture is refused with the limit toast and the count stays at 9.
        tick(picker, 1);
        assertEquals("您只能选择9张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("完成[9/9]", done.getText().toString());
        // untick, then the other fits
        tick(picker, 0);
        tick(picker, 1);
        done.performClick();
        // Calling Media.picture again rewrites b.jpg and returns the same path, and only the path
        // is compared.
        assertEquals(new ArrayList<>(Arrays.asList(Media.picture("b.jpg", 40, 40))),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("files"));
    }
}
