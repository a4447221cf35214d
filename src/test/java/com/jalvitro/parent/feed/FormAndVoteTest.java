/*
 * Covers the information form (notice 604) and the vote (notice 605), both opened from class 21's
 * feed for student 11. Form tests fill the inputs, check the incomplete-form warning, submit and
 * check the stored answers, the signature and the local sign status; another uses the text's copy
 * and translate popup and the dialog shown when leaving with answers typed. Vote tests pick one
 * option, check that a repeat vote shows the server's refusal, and play an attached clip and open
 * a picture with its original. The helpers poll the main looper until a screen finishes, locate
 * the vote button by position and walk view trees for shown images.
 */
package com.jalvitro.parent.feed;

import static com.jalvitro.parent.TestSupport.waitFor;
import static com.jalvitro.parent.feed.FeedTests.openClass;
import static com.jalvitro.parent.feed.FeedTests.row;
import static com.jalvitro.parent.feed.FeedTests.start;
import static com.jalvitro.parent.feed.FeedTests.tapNote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.activity.GatherInformationDetailActivity;
import com.jalvitro.parent.activity.VoteDetailActivity;
import com.jalvitro.parent.config.StoragePaths;
import com.jalvitro.parent.db.NotificationDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.Backend;

/** An information form and a vote opened from the class feed. */
@RunWith(AppTestRunner.class)
public class FormAndVoteTest {
    private Context ctx;

    @Before
    public void signedIn() {
        ctx = TestSupport.signIn();
    }

    /** The screens close a second after the server's answer. */
    private static void waitToClose(android.app.Activity a) {
        // Each poll advances the main looper by one second, enough for the delayed close to run;
        // the poll stops once the activity is finishing.
        waitFor("the screen to close", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return a.isFinishing();
        });
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The vote button (its id is also the option rows' text id, so it is found beside the scrolling part). */
    private static View voteButton(VoteDetailActivity vote) {
        // Three parent steps climb from the option list to the page, whose last child is the
        // button; a change in the layout's nesting breaks this lookup.
        ViewGroup page = (ViewGroup) vote.findViewById(R.id.lv_votes).getParent().getParent().getParent();
        return page.getChildAt(page.getChildCount() - 1);
    }

    /** Long-presses the message text and picks an item of the copy/translate menu. */
    private void menu(android.app.Activity a, int item) {
        a.findViewById(R.id.tv_contentText).performLongClick();
        // The long click must come first: the item is searched in the latest popup window, the one
        // that click opened.
        shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    @Test
    public void fillsInAndSubmitsTheForm() {
        GatherInformationDetailActivity form = start(GatherInformationDetailActivity.class, tapNote(openClass(11, 21), 604));
        LinearLayout items = (LinearLayout) form.findViewById(R.id.gather_infromation_detail_list);
        ((EditText) form.findViewById(1000)).setText("王大明");
        form.findViewById(R.id.tv_submit).performClick();
        // With the second field empty, submit shows the complete-all warning and nothing reaches
        // infoAnswers.
        assertEquals(ctx.getString(R.string.complete_all_item), text(form, R.id.tv_warning));
        assertNull(row("infoAnswers", "noteId", 604));

        ((EditText) form.findViewById(1001)).setText("13900000000");
        // The item list holds four children.
        assertEquals(4, items.getChildCount());
        form.findViewById(R.id.tv_submit).performClick();
        waitToClose(form);
        // A closed form returns its note id, 604, as the result code.
        assertEquals(604, shadowOf(form).getResultCode());
        assertEquals("王大明", row("infoAnswers", "noteId", 604, "informationId", 1).get("informationInfo").getAsString());
        assertEquals("13900000000", row("infoAnswers", "noteId", 604, "informationId", 2).get("informationInfo").getAsString());
        assertNotNull(row("noteSigns", "noteId", 604, "studentId", 11));
        // Submitting also signs the notice: a noteSigns row exists and the local notification
        // store reports status 1.
        assertEquals(1, new NotificationDao(ctx).getSignStatus(1, 604, 11));
    }

    @Test
    public void copiesAndTranslatesTheTextAndAsksBeforeLeavingWithAnswers() {
        GatherInformationDetailActivity form = start(GatherInformationDetailActivity.class, tapNote(openClass(11, 21), 604));
        menu(form, R.id.item_copy);
        assertEquals("请填写紧急联系人", ((ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals(ctx.getString(R.string.text_has_been_copied), ShadowToast.getTextOfLatestToast());

        menu(form, R.id.item_translate);
        // The translation dialog appears only after a request, so the wait checks for both the
        // dialog and its content view.
        waitFor("the translation", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content) != null);
        Dialog translated = ShadowDialog.getLatestDialog();
        assertEquals("please fill in emergency contact",
                ((TextView) translated.findViewById(R.id.tv_dialog_content)).getText().toString());
        translated.findViewById(R.id.tv_ok).performClick();

        ((EditText) form.findViewById(1000)).setText("王大明");
        // With an answer typed, back opens a dialog instead of finishing; tv_ok keeps the form
        // open, and tv_cancle on the next back press finishes it.
        form.onBackPressed();
        assertFalse(form.isFinishing());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.tv_ok).performClick();
        assertFalse(form.isFinishing());
        form.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancle).performClick();
        assertTrue(form.isFinishing());
    }

    @Test
    public void votesForOneOption() {
        VoteDetailActivity vote = start(VoteDetailActivity.class, tapNote(openClass(11, 21), 605));
        // Notice 605 is a single-choice vote.
        assertEquals(ctx.getString(R.string.signle), text(vote, R.id.tv_vote_type));
        voteButton(vote).performClick();
        // Voting before picking an option shows the please-vote warning and sends nothing.
        assertEquals(ctx.getString(R.string.vote_please), text(vote, R.id.tv_warning));

        ListView options = (ListView) vote.findViewById(R.id.lv_votes);
        // Option rows come straight from the adapter's getView, so their clicks reach the
        // listeners the adapter sets.
        View zoo = options.getAdapter().getView(0, null, options);
        assertEquals("动物园", ((TextView) zoo.findViewById(R.id.tv_vote)).getText().toString());
        // Option 1 is tapped first and option 0 second; only voteId 1, option 0, is stored and
        // voteId 2 is not.
        options.getAdapter().getView(1, null, options).performClick();
        zoo.performClick();
        voteButton(vote).performClick();
        waitToClose(vote);
        assertEquals(605, shadowOf(vote).getResultCode());
        assertNotNull(row("votes", "noteId", 605, "voteId", 1, "studentId", 11));
        assertNull(row("votes", "noteId", 605, "voteId", 2));
    }

    @Test
    public void aSecondVoteShowsTheServersMessage() {
        VoteDetailActivity first = start(VoteDetailActivity.class, tapNote(openClass(11, 21), 605));
        ListView options = (ListView) first.findViewById(R.id.lv_votes);
        options.getAdapter().getView(1, null, options).performClick();
        voteButton(first).performClick();
        // The second screen opens only after the first vote is stored, so it loads the note as
        // already voted.
        waitFor("the first vote", () -> row("votes", "noteId", 605) != null);

        VoteDetailActivity second = start(VoteDetailActivity.class, tapNote(openClass(11, 21), 605));
        // The warning turns to the server's refusal text and the screen stays open.
        voteButton(second).performClick();
        waitFor("the refusal", () -> "已经投过票了".equals(text(second, R.id.tv_warning)));
        assertFalse(second.isFinishing());
    }

    @Test
    public void theVotesClipPlaysAndItsPictureOpensBigWithItsOriginalDownloaded() throws Exception {
        String base = "http://files.example/bjweb/upload/";
        // Adds to note 605 an annex with one 3-second audio and one image with small, big and
        // original URLs, before the screen loads the note.
        Backend.get().find("notes", "noteId", 605).add("noteAnnexList", JsonParser.parseString("{\"noteAudioUrl\": [{\"audioId\": 1, "
                + "\"urlHttp\": \"" + base + "v605.amr\", \"audioTime\": 3}], \"msgImgUrl\": [{\"imgId\": 1, \"smallUrlHttp\": \"" + base
                + "v605_s.png\", \"bigUrlHttp\": \"" + base + "v605_b.png\", \"originalImageUrl\": \"" + base + "v605_o.png\"}]}"));
        // Each of the three image URLs gets a 60x40 PNG in the backend's upload folder.
        for (String name : new String[] {"v605_s.png", "v605_b.png", "v605_o.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(Backend.get().uploads, name))) {
                Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Registers a 3000 ms clip at the audio URL so the shadow media player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "v605.amr"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        VoteDetailActivity vote = start(VoteDetailActivity.class, tapNote(openClass(11, 21), 605));

        ListView clips = (ListView) vote.findViewById(R.id.lv_audios);
        View clip = clips.getAdapter().getView(0, null, clips);
        // audioTime 3 is shown as 3".
        assertEquals("3\"", ((TextView) clip.findViewById(R.id.tv_time)).getText().toString());
        clip.findViewById(R.id.rl_audio).performClick();
        // iv_audio_ becoming visible marks the clip as playing.
        waitFor("the clip playing", () -> clip.findViewById(R.id.iv_audio_).getVisibility() == View.VISIBLE);

        GridView pictures = (GridView) vote.findViewById(R.id.gv_pictures);
        pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.iv_item).performClick();
        assertEquals(View.VISIBLE, vote.findViewById(R.id.rl_browse_bigpic).getVisibility());
        // the big picture shows first, as before a user can ask for the original
        waitFor("the big picture", () -> shown(vote.findViewById(R.id.rl_browse_bigpic)));
        TextView original = (TextView) vote.findViewById(R.id.tv_download_original);
        assertEquals("下载原图", original.getText().toString());
        // The download button hides when the original is saved, under its URL's file name, in
        // StoragePaths.getOriginalImageDir.
        original.performClick();
        waitFor("the original", () -> original.getVisibility() == View.GONE);
        assertTrue(new File(StoragePaths.getOriginalImageDir(ctx), "v605_o.png").exists());
    }

    /** Whether an image under the view has been shown by the image loader (which tags it "show"). */
    private static boolean shown(View v) {
        // Depth-first search: true for any ImageView tagged "show" at or below v; other leaves
        // give false.
        if (v instanceof android.widget.ImageView && "show".equals(v.getTag())) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (shown(((android.view.ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
