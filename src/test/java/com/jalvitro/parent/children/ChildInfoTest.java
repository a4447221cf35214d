/*
 * Exercises a child's information screen against the in-process backend and the local database:
 * relation change, avatar upload, rename and removal of another guardian. Each test starts from
 * the page that @Before opens by signing in, building the main screen, switching to the Mine tab
 * and clicking the single child listed. The sign-in context is kept in ctx so DAO checks read the
 * database the screens wrote. Screens started for a result are built from their captured intents,
 * and their results are fed back with receiveResult so the child page's own update is checked.
 */
package com.jalvitro.parent.children;

import static com.jalvitro.parent.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.activity.ChangeChildNameActivity;
import com.jalvitro.parent.activity.ChildMessageActivity;
import com.jalvitro.parent.activity.MainActivity;
import com.jalvitro.parent.activity.RelatedAccountActivity;
import com.jalvitro.parent.db.GuardianDao;
import com.jalvitro.parent.db.StudentDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** A child's information page, as the Mine tab's children list opens it after a plain sign-in. */
@RunWith(AppTestRunner.class)
public class ChildInfoTest {
    private Context ctx;
    private ChildMessageActivity page;

    @Before
    public void openChild() {
        ctx = TestSupport.signIn("2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen loads asynchronously, so the tab is switched only once the student name
        // view exists.
        until("home's children", () -> main.findViewById(R.id.tv_student_name) != null);
        main.findViewById(R.id.main_tab_mine).performClick();
        ListView children = main.findViewById(R.id.lv_children_message);
        until("the Mine tab's children", () -> children.getAdapter().getCount() == 1);
        // A real row view is passed to the item click, and the intent it starts is used to build
        // the child page.
        children.performItemClick(children.getAdapter().getView(0, null, children), 0, 0);
        page = Robolectric.buildActivity(ChildMessageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Name, relation and the other guardians from the local DB; a new relation is saved on the server and locally. */
    @Test
    public void showsGuardiansAndChangesRelation() {
        assertEquals("王小明", text(page, R.id.tv_child_name));
        ListView guardians = page.findViewById(R.id.lv_related_account);
        // populateItems makes the list build its rows so getChildAt returns one; row 0 is the
        // other guardian, shown as the mother.
        shadowOf(guardians).populateItems();
        assertEquals("妈妈", ((TextView) guardians.getChildAt(0).findViewById(R.id.tv_relationship)).getText().toString());

        page.findViewById(R.id.ll_relation).performClick();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.lv_relation);
        shadowOf(options).populateItems();
        // Option 1 is refused because the child already has a mother; option 2 succeeds, and the
        // new relation is then checked on the page, in the server guardian row for user 1 and
        // student 11, and in the local student row.
        shadowOf(options).performItemClick(1);
        until("the refusal", () -> "该孩子已有妈妈".equals(ShadowToast.getTextOfLatestToast()));

        page.findViewById(R.id.ll_relation).performClick();
        options = ShadowDialog.getLatestDialog().findViewById(R.id.lv_relation);
        shadowOf(options).populateItems();
        shadowOf(options).performItemClick(2);
        until("the change", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("其他监护人", text(page, R.id.tv_relation));
        assertEquals("其他监护人", Children.guardianRow(1, 11).get("guardianStatu").getAsString());
        assertEquals("其他监护人", new StudentDao(ctx).getStudent(1, 11).guardianStatu);
    }

    /** A picture from the gallery, cropped: uploaded, stored as the child's avatar and shown from the server's copy. */
    @Test
    public void changesAvatar() {
        ImageView head = page.findViewById(R.id.iv_head);
        // The placeholder drawable is kept so the wait below can tell when the new avatar replaces
        // it.
        android.graphics.drawable.Drawable placeholder = head.getDrawable();
        page.findViewById(R.id.ll_head).performClick();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        // The gallery pick returns a content Uri, after which the page starts the system crop
        // action; the crop's result carries a 40 by 40 bitmap in the data extra.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        ShadowActivity.IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        until("the avatar", () -> head.getDrawable() != placeholder);
        // The server's studentImg names a file the backend holds as an upload, and the local
        // student row stores the same name.
        String image = Backend.get().find("students", "studentId", 11).get("studentImg").getAsString();
        assertNotNull(Backend.get().uploadFile(image));
        assertEquals(image, new StudentDao(ctx).getStudent(1, 11).studentImg);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    /** The rename page: the code's checks, then the new name on the server, in the local DB and back on this page. */
    @Test
    public void renamesChild() {
        page.findViewById(R.id.ll_child_name).performClick();
        ShadowActivity.IntentForResult next = shadowOf(page).getNextStartedActivityForResult();
        ChangeChildNameActivity rename = Robolectric.buildActivity(ChangeChildNameActivity.class, next.intent).setup().get();
        EditText name = rename.findViewById(R.id.et_student_name);
        // Saving with the name unchanged and then with only a space each gives its own toast, so a
        // name of just a space counts as empty.
        rename.findViewById(R.id.tv_title_right).performClick();
        assertEquals("您未修改任何信息", ShadowToast.getTextOfLatestToast());
        name.setText(" ");
        rename.findViewById(R.id.tv_title_right).performClick();
        assertEquals("名字不能是空的哦", ShadowToast.getTextOfLatestToast());

        name.setText("王晓明");
        rename.findViewById(R.id.tv_title_right).performClick();
        // The rename page finishes once the server accepts the name; its result code and intent
        // are forwarded so the child page shows the new name.
        until("the rename", rename::isFinishing);
        assertEquals("王晓明", Backend.get().find("students", "studentId", 11).get("studentName").getAsString());
        assertEquals("王晓明", new StudentDao(ctx).getStudent(1, 11).studentName);
        shadowOf(page).receiveResult(next.intent, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        assertEquals("王晓明", text(page, R.id.tv_child_name));
    }

    /** Another guardian's page: removing him after the confirmation, on the server and in the local DB. */
    @Test
    public void removesAnotherGuardian() {
        ListView guardians = page.findViewById(R.id.lv_related_account);
        shadowOf(guardians).populateItems();
        // Row 0 opens the other guardian's account page for a result; deleting asks for
        // confirmation, and clicking ok removes user 2's row for student 11 on the server and
        // leaves no guardians in the local query.
        shadowOf(guardians).performItemClick(0);
        ShadowActivity.IntentForResult next = shadowOf(page).getNextStartedActivityForResult();
        RelatedAccountActivity account = Robolectric.buildActivity(RelatedAccountActivity.class, next.intent).setup().get();
        assertEquals("妈妈", text(account, R.id.tv_relationship));

        account.findViewById(R.id.tv_delete_relation).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        until("the removal", account::isFinishing);
        assertNull(Children.guardianRow(2, 11));
        assertEquals(0, new GuardianDao(ctx).queryGuardians(1, 11).size());
        // Forwarding the result with no data hides the related-accounts section, as no other
        // guardian remains.
        shadowOf(page).receiveResult(next.intent, shadowOf(account).getResultCode(), null);
        assertEquals(View.GONE, page.findViewById(R.id.ll_related_account).getVisibility());
    }
}
