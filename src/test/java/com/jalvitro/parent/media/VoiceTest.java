/*
 * Checks the voice-clip limits of a teacher reply screen. A press released at once is refused with
 * a warning and adds no clip. Three presses held one second each add one clip apiece. A fourth
 * press is refused with a toast, and the button label is left at its resting text. The adapter
 * count of the clip list is the record of accepted clips throughout.
 */
package com.jalvitro.parent.media;

import static com.jalvitro.parent.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.activity.CreatePrivateChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Voice clips recorded by holding the button of a reply to a teacher (VoiceRecordTouchListener, RecordCountdownTask). */
@RunWith(AppTestRunner.class)
public class VoiceTest {

    @Test
    public void aClipUnderASecondIsRefusedAndAFourthClipIsNotStarted() {
        TestSupport.signIn();
        CreatePrivateChatActivity reply = Media.reply();
        // The voice tab must be opened before the speak button and clip list are used.
        reply.findViewById(R.id.tv_voice).performClick();
        View speak = reply.findViewById(R.id.iv_speak);
        ListView clips = reply.findViewById(R.id.ll_audios);

        // Down followed at once by up gives a recording with no length, which falls under the
        // one-second minimum.
        TestSupport.touch(speak, MotionEvent.ACTION_DOWN);
        TestSupport.touch(speak, MotionEvent.ACTION_UP);
        assertEquals("录音时间太短", ((TextView) reply.findViewById(R.id.tv_warning)).getText().toString());
        assertEquals(0, clips.getAdapter().getCount());

        TextView speakText = reply.findViewById(R.id.tv_speak);
        for (int i = 1; i <= 3; i++) {
            TestSupport.touch(speak, MotionEvent.ACTION_DOWN);
            // The label reads 00:59 once a second has been recorded, and each held press must
            // raise the clip count by exactly one, to i.
            waitFor("a second recorded", () -> speakText.getText().toString().equals("00:59"));
            TestSupport.touch(speak, MotionEvent.ACTION_UP);
            assertEquals(i, clips.getAdapter().getCount());
        }
        // With three clips stored, the fourth press is turned away before any recording starts.
        TestSupport.touch(speak, MotionEvent.ACTION_DOWN);
        assertEquals("最多只能添加3条语音", ShadowToast.getTextOfLatestToast());
        // Idling runs the pending main-looper work, so the label is read after it has been reset.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("按住说话", speakText.getText().toString());
        assertEquals(3, clips.getAdapter().getCount());
    }
}
