/*
 * Checks the exam-result screen opened by tapping notice 602 in class 21's feed for student 11:
 * its title, text and score table, then signing it. The first test signs over the network, waits
 * for the signed label, and checks the backend's noteSigns table and the result code returned on
 * back. The second removes the active network before signing and expects only a toast, an
 * unchanged button and no stored signature.
 */
package com.jalvitro.parent.feed;

import static com.jalvitro.parent.TestSupport.waitFor;
import static com.jalvitro.parent.feed.FeedTests.openClass;
import static com.jalvitro.parent.feed.FeedTests.row;
import static com.jalvitro.parent.feed.FeedTests.start;
import static com.jalvitro.parent.feed.FeedTests.tapNote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.activity.ExamResultActivity;
import com.jalvitro.parent.config.MessageConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** An exam result opened from the class feed. */
@RunWith(AppTestRunner.class)
public class ExamResultTest {

    /**
     * Cells are found by position: row is the TableRow's index in the table and col the child's
     * index in that row, so any other child type there fails the casts.
     */
    private static String cell(TableLayout table, int row, int col) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(col)).getText().toString();
    }

    @Test
    public void showsTheChildsScoresAndSigns() {
        TestSupport.signIn();
        ExamResultActivity exam = start(ExamResultActivity.class, tapNote(openClass(11, 21), 602));
        assertEquals("期中考试", ((TextView) exam.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("整体进步明显", ((TextView) exam.findViewById(R.id.tv_contentText)).getText().toString());
        TableLayout table = (TableLayout) exam.findViewById(R.id.tl_exam_results_form);
        // The asserts rely on position only: index 0 holds the header row and the data rows
        // follow, so reordering rows or columns breaks them.
        assertEquals(3, table.getChildCount());
        assertEquals("平均分", cell(table, 0, 2));
        assertEquals("语文", cell(table, 1, 0));
        assertEquals("92", cell(table, 1, 1));
        assertEquals("100", cell(table, 2, 3));

        Button sign = (Button) exam.findViewById(R.id.bt_sign);
        sign.performClick();
        // The sign request completes later than the click, so the label is polled until it
        // switches.
        waitFor("the signature", () -> "家长已签字".equals(sign.getText().toString()));
        assertNotNull(row("noteSigns", "noteId", 602, "studentId", 11));
        exam.onBackPressed();
        // Back sets the note id, 602, as the activity's result code.
        assertEquals(602, shadowOf(exam).getResultCode());
    }

    @Test
    public void signingWithoutANetworkSaysSo() {
        Context ctx = TestSupport.signIn();
        ExamResultActivity exam = start(ExamResultActivity.class, tapNote(openClass(11, 21), 602));
        // The network is removed only after the screen has loaded, so only the sign click sees no
        // connection.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Button sign = (Button) exam.findViewById(R.id.bt_sign);
        sign.performClick();
        // The tip toast appears during the click itself, so no waiting is needed before this
        // assert.
        assertEquals(MessageConstants.NETWORK_ERROR_TIP, ShadowToast.getTextOfLatestToast());
        assertEquals("点击签字", sign.getText().toString());
        assertTrue(Backend.get().table("noteSigns").isEmpty());
    }
}
