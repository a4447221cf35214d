/*
 * Checks the number shown on the launcher badge after a push that no open screen takes. The
 * @Before signs in and stores child 11 in class 21 locally. It also seeds backend notes and reads
 * so the server's unread count for that class is known. Each test delivers a push through the
 * Huawei or XG stub and runs the started services with PushesTest.runStartedService. It then finds
 * the badge broadcast the app sent with lastBroadcast.
 */
package com.jalvitro.parent.background;

import static com.jalvitro.parent.TestSupport.waitFor;
import static com.jalvitro.parent.background.PushesTest.runStartedService;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.huawei.hms.push.HmsMessageService;
import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.bean.ClassInfo;
import com.jalvitro.parent.bean.Student;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.db.ClassDao;
import com.jalvitro.parent.db.StudentDao;
import com.jalvitro.parent.push.HuaWeiPushService;
import com.jalvitro.parent.push.PushMessageTaskService;
import com.jalvitro.parent.util.ConfigPrefs;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowBuild;

import backend.Backend;

/** The launcher icon's badge: when no open screen takes a new chat or notice, the server's unread counts. */
@RunWith(AppTestRunner.class)
public class BadgesTest {
    private Application app;

    @Before
    public void signInWithUnreadNotes() {
        app = TestSupport.signIn();
        Student child = new Student();
        child.studentId = 11;
        new StudentDao(app).addStudent(1, child);
        ClassInfo cls = new ClassInfo();
        cls.classId = 21;
        new ClassDao(app).insertClass(1, 11, cls);
        // On the server: three notes for class 21, one of them read by this parent, one for another child.
        JsonArray notes = JsonParser.parseString("[{noteId:601,classId:21},{noteId:602,classId:21,"
                + "isSignature:1},{noteId:603,classId:21},{noteId:604,classId:21,studentId:12}]").getAsJsonArray();
        // Backend is written under its own lock, the same lock the tests take when reading it.
        synchronized (Backend.get()) {
            Backend.get().db.add("notes", notes);
            Backend.get().db.add("noteReads", JsonParser.parseString("[{noteId:601,userId:1,studentId:11}]"));
        }
    }

    /**
     * Scans every broadcast the app sent and keeps the last one with the action, or returns null
     * when none matched.
     */
    private Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                last = i;
            }
        }
        return last;
    }

    @Test
    public void aNewChatRefreshesTheBadgeFromTheServersCounts() {
        // nanoTime gives each delivered message its own pushTime.
        HmsMessageService.deliverMessage(app, "{messageState:2,pushTime:" + System.nanoTime()
                + ",studentJson:{studentId:11,classId:21}}");
        runStartedService(HuaWeiPushService.class);
        // Both services are run in turn so the whole handling, ending in the badge broadcast,
        // takes place.
        runStartedService(PushMessageTaskService.class);
        // Class 21 has notes 601, 602 and 603 for this child; 601 is in noteReads for user 1,
        // leaving 602 and 603: count 2.
        waitFor("the class's unread count", () -> new ClassDao(app).getClassUnreadCount(1, 11, 21) == 2);
        waitFor("the badge", () -> lastBroadcast("android.intent.action.APPLICATION_MESSAGE_UPDATE") != null);
        // The badge carries the same 2 as the class's unread count.
        assertEquals(2, lastBroadcast("android.intent.action.APPLICATION_MESSAGE_UPDATE")
                .getIntExtra("android.intent.extra.update_application_message_text", -1));
    }

    @Test
    public void onOppoANewNoticeGoesToOppoLauncherWithTheSystemCountAdded() {
        ShadowBuild.setManufacturer("OPPO");
        // A stored system-notice count of 1 is added to the server's unread notes.
        ConfigPrefs.putInt(app, PrefKeys.SYS_NOTICE_COUNT, 1);
        XGPushBaseReceiver.deliver(app, XGPushBaseReceiver.TEXT, 0, "{messageState:5,pushTime:" + System.nanoTime()
                + ",studentJson:{studentId:11,classId:21}}");
        runStartedService(PushMessageTaskService.class);
        waitFor("the badge", () -> lastBroadcast("com.oppo.unsettledevent") != null);
        // 3 = the 2 unread class notes + the 1 system notice.
        assertEquals(3, lastBroadcast("com.oppo.unsettledevent").getIntExtra("number", -1));
    }
}
