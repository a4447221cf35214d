/*
 * Tests the Mine tab's update check against the backend's parentVersions table and its uploaded
 * package. With a newer release listed and storage mounted, the offer shows version, size and
 * date. Accepting it downloads the package into the app's files under a progress dialog, then
 * hands a content uri to the installer. With no newer release an up-to-date dialog appears. With
 * storage removed the package's address goes to a chooser, and with the package deleted the
 * download ends in a failure dialog. checkForUpdate tells the dialogs apart by the view each one
 * holds.
 */
package com.jalvitro.parent.news;

import static com.jalvitro.parent.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.activity.MainActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import backend.Backend;

@RunWith(AppTestRunner.class)
public class UpdateTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private MainActivity host;

    @Before
    public void signedIn() {
        TestSupport.signIn("2");
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.findViewById(R.id.main_tab_mine).performClick();
    }

    /** The Mine tab's "check for an update" row; returns the dialog that answers, the one holding the view. */
    private AlertDialog checkForUpdate(int viewId) {
        // The previous latest dialog is remembered so the wait accepts only one shown after this
        // click.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        host.findViewById(R.id.ll_check_update).performClick();
        // Requiring viewId separates the offer, which holds tv_now_update, from the up-to-date
        // dialog, which holds tv_know.
        waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(viewId) != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newVersionIsOfferedDownloadedWithProgressAndHandedToTheInstaller() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AlertDialog offer = checkForUpdate(R.id.tv_now_update);
        // The message flag on the tab is shown when a newer release exists.
        assertEquals(View.VISIBLE, host.findViewById(R.id.tv_message_flag).getVisibility());
        assertEquals("版本：1.1 大小：0.29M", ((TextView) offer.findViewById(R.id.tv_version)).getText().toString());
        // Only the first 13 characters are checked: the 3-character label 时间： plus the
        // 10-character date 2025/01/01.
        assertEquals("时间：2025/01/01", ((TextView) offer.findViewById(R.id.tv_time)).getText().toString().substring(0, 13));

        offer.findViewById(R.id.tv_now_update).performClick();
        assertFalse(offer.isShowing());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // The installer start marks the end of the download; by then progress is 100 and the
        // progress dialog has been dismissed.
        waitFor("installer", () -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals(100, ((ProgressDialog) progress).getProgress());
        assertFalse(progress.isShowing());

        Intent install = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // kept in the app's own files, where no other app can swap it before the install
        assertEquals("/files/parentapp.apk", install.getData().getPath());
        // The file in getFilesDir must have the same length as the backend's parentapp-1.1.apk.
        File apk = new File(ctx.getFilesDir(), "parentapp.apk");
        assertEquals(Backend.get().uploadFile("parentapp-1.1.apk").length(), apk.length());
    }

    @Test
    public void upToDateAppSaysSoAndWithoutStorageOrPackageTheDownloadIsHandedOnOrReported() {
        // the newest release is the one installed
        JsonArray versions = Backend.get().table("parentVersions");
        // Taking entry 1 out makes the installed release the newest; it is added back for the
        // later cases.
        com.google.gson.JsonElement newest = versions.remove(1);
        checkForUpdate(R.id.tv_know);
        // With nothing newer, the tab hides its message flag.
        assertEquals(View.GONE, host.findViewById(R.id.tv_message_flag).getVisibility());

        // no external storage: the package's address goes to a browser
        versions.add(newest);
        // With external storage removed, the same offer hands the download to another app.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        checkForUpdate(R.id.tv_now_update).findViewById(R.id.tv_now_update).performClick();
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real VIEW intent in EXTRA_INTENT, and that intent's data is the
        // package's address.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://www.service.example/bjweb/upload/parentapp-1.1.apk", view.getDataString());

        // the package is gone from the server: the download fails with the app's message
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AlertDialog offer = checkForUpdate(R.id.tv_now_update);
        // Deleting the file after the offer shows but before the click makes the download itself
        // fail.
        assertTrue(Backend.get().uploadFile("parentapp-1.1.apk").delete());
        offer.findViewById(R.id.tv_now_update).performClick();
        // The wait skips the progress dialog and the offer, stopping at the next dialog, which
        // holds the failure message.
        waitFor("failure message", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog() != offer);
        assertEquals("下载文件包失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After a failed download no installer is started.
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }
}
