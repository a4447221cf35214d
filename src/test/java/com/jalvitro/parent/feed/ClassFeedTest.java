/*
 * Exercises ClassActivity, the class feed, against the in-process Backend and the local ClassDao
 * and NotificationDao. Rows are ClassMessageMix items: objType 1 is a notice, and objType 0 is a
 * teacher chat row. The tests cover newest-first order and the offline cache, refresh and paging,
 * the screen each kind of row opens, unread counts with the launcher badge broadcast, a server
 * refusal, and push broadcasts that change or add notices. The FeedTests helpers open the screen,
 * tap notes and poll until a note appears.
 */
package com.jalvitro.parent.feed;

import static com.jalvitro.parent.TestSupport.waitFor;
import static com.jalvitro.parent.feed.FeedTests.list;
import static com.jalvitro.parent.feed.FeedTests.openClass;
import static com.jalvitro.parent.feed.FeedTests.openClassFromHome;
import static com.jalvitro.parent.feed.FeedTests.row;
import static com.jalvitro.parent.feed.FeedTests.start;
import static com.jalvitro.parent.feed.FeedTests.tapNote;
import static com.jalvitro.parent.feed.FeedTests.waitForNote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalvitro.parent.R;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.activity.ChildDetailActivity;
import com.jalvitro.parent.activity.ClassActivity;
import com.jalvitro.parent.activity.CreatePrivateChatActivity;
import com.jalvitro.parent.activity.ExamResultActivity;
import com.jalvitro.parent.activity.GatherInformationDetailActivity;
import com.jalvitro.parent.activity.MessageDetailActivity;
import com.jalvitro.parent.activity.PrivateChatActivity;
import com.jalvitro.parent.activity.UrlActivity;
import com.jalvitro.parent.activity.VoteDetailActivity;
import com.jalvitro.parent.bean.ClassMessageMix;
import com.jalvitro.parent.bean.Notification;
import com.jalvitro.parent.db.ClassDao;
import com.jalvitro.parent.db.NotificationDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import backend.Backend;
import com.jalvitro.parent.AppTestRunner;

/** The class feed: the Home tab's class row opens it. */
@RunWith(AppTestRunner.class)
public class ClassFeedTest {
    private Context ctx;

    @Before
    public void signedIn() {
        ctx = TestSupport.signIn();
    }

    /**
     * Clones Backend note 606 with deepCopy so the stored original is untouched, then gives the
     * clone a new id, class 21 and an add time. Later times rank higher: note 800 at 1800000000
     * ends up first after a refresh.
     */
    private static void addNote(int noteId, int time) {
        JsonObject note = Backend.get().find("notes", "noteId", 606).deepCopy();
        note.addProperty("noteId", noteId);
        note.addProperty("classId", 21);
        note.addProperty("noteAddTime", time);
        Backend.get().table("notes").add(note);
    }

    /**
     * Counts only objType 1 entries, so teacher chat rows mixed into the feed don't change the
     * notice counts.
     */
    private static int notices(ListAdapter list) {
        int n = 0;
        for (int i = 0; i < list.getCount(); i++) {
            n += ((ClassMessageMix) list.getItem(i)).objType == 1 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void showsTheClassNoticesNewestFirstAndKeepsThemForOffline() {
        // Class 21 holds notices 601 to 605, so five notices are expected, with 601 first.
        ClassActivity feed = openClass(11, 21);
        waitForNote(feed, 605);
        assertEquals("三年级一班", ((TextView) feed.findViewById(R.id.tv_title)).getText().toString());
        ListAdapter list = list(feed);
        assertEquals(5, notices(list));
        ClassMessageMix first = (ClassMessageMix) list.getItem(0);
        assertEquals(601, first.noteId);
        View row = list.getView(0, null, null);
        assertEquals("来自：陈老师", ((TextView) row.findViewById(R.id.tv_from)).getText().toString());
        assertEquals("需签字", ((TextView) row.findViewById(R.id.tv_sign)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_unread).getVisibility());

        // the page was kept in the local DB; without a network the feed comes from there
        assertTrue(new NotificationDao(ctx).hasNotification(1, 601, 11));
        // With no active network info the device looks offline. A second screen must then build
        // its list from NotificationDao, so its notice count equals the cached size and its first
        // row keeps 601's single image URL.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ClassActivity offline = openClass(11, 21);
        ArrayList<Notification> cached = new NotificationDao(ctx).getNotifications(1, 11, 21, 0);
        assertEquals(cached.size(), notices(list(offline)));
        assertEquals(601, ((ClassMessageMix) list(offline).getItem(0)).noteId);
        assertEquals(1, ((ClassMessageMix) list(offline).getItem(0)).msgImgUrl.size());
    }

    @Test
    public void pullToRefreshLoadsNewNoticesAndScrollingLoadsOlderOnesUntilNoneAreLeft() {
        for (int i = 0; i < 8; i++) {
            addNote(700 + i, 1600000000 + i);
        }
        ClassActivity feed = openClass(11, 21);
        ListAdapter list = list(feed);
        waitForNote(feed, 601);
        // Thirteen notices exist (five plus the eight added), but the first load shows 10.
        assertEquals(10, notices(list));

        // Note 800 gets the latest time. A refresh puts it on top while the count stays at 10, so
        // a refresh reloads the first page instead of adding to the list.
        addNote(800, 1800000000);
        feed.onRefresh();
        waitFor("the new notice on top", () -> ((ClassMessageMix) list.getItem(0)).noteId == 800);
        assertEquals(10, notices(list));

        // Fourteen notices now exist, so loading more adds the remaining 4 and 10 + 4 = 14. A
        // further load finds none left, shows the end-of-feed toast and keeps 14.
        feed.onLoadMore();
        waitForNote(feed, 700);
        assertEquals(14, notices(list));
        feed.onLoadMore();
        waitFor("the end of the feed", () -> "已无更多记录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(14, notices(list));
    }

    @Test
    public void eachKindOfRowOpensItsScreenAndANoticeIsMarkedRead() {
        ClassActivity feed = openClass(11, 21);

        // Taps the row of note 601 and returns the Intent the feed started.
        Intent notice = tapNote(feed, 601);
        assertEquals(MessageDetailActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals(11, notice.getIntExtra("sId", 0));
        assertEquals(601, ((ClassMessageMix) notice.getSerializableExtra("notify")).noteId);
        // Reading a notice is recorded in three places: the feed row's isRead, a Backend noteReads
        // row for note 601, user 1 and student 11, and the first cached local row.
        waitFor("the read mark", () -> waitForNote(feed, 601).isRead == 1);
        assertNotNull(row("noteReads", "noteId", 601, "userId", 1, "studentId", 11));
        assertEquals(1, new NotificationDao(ctx).getNotifications(1, 11, 21, 0).get(0).isRead);

        // Notes 602 to 605 are each of a different kind, and each kind opens its own screen: exam
        // result, link, information form and vote. The link screen gets the note's url and title,
        // and the form screen gets classType "1".
        assertEquals(ExamResultActivity.class.getName(), tapNote(feed, 602).getComponent().getClassName());
        Intent link = tapNote(feed, 603);
        assertEquals(UrlActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://www.school-app.example/notice/autumn", link.getStringExtra("url"));
        assertEquals("秋游安全须知", link.getStringExtra("title"));
        Intent form = tapNote(feed, 604);
        assertEquals(GatherInformationDetailActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("1", form.getStringExtra("classType"));
        assertEquals(VoteDetailActivity.class.getName(), tapNote(feed, 605).getComponent().getClassName());

        // The title's right button opens ChildDetailActivity with the ClassInfo of class 21 as
        // cInfo.
        feed.findViewById(R.id.tv_title_right).performClick();
        Intent detail = shadowOf(feed).getNextStartedActivity();
        assertEquals(ChildDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(21, ((com.jalvitro.parent.bean.ClassInfo) detail.getSerializableExtra("cInfo")).classId);
    }

    @Test
    public void aTeachersChatRowOpensTheChatAndItsReplyButtonTheReplyScreen() {
        ClassActivity feed = openClassFromHome();
        ListAdapter list = list(feed);
        // The chat row can appear after the notices load, so the test polls until a row for
        // teacher 31 exists before tapping it.
        waitFor("陈老师's chat row", () -> chatRow(list, 31) >= 0);
        list.getView(chatRow(list, 31), null, null).performClick();
        PrivateChatActivity chat = start(PrivateChatActivity.class, shadowOf(feed).getNextStartedActivity());
        assertEquals("陈老师", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        chat.findViewById(R.id.btn_send_message).performClick();
        Intent reply = shadowOf(chat).getNextStartedActivity();
        assertNotNull("no reply screen", reply);
        assertEquals(CreatePrivateChatActivity.class.getName(), reply.getComponent().getClassName());
    }

    /**
     * Returns the index of the first teacher chat row for teacherId, or -1 when there is none.
     */
    private static int chatRow(ListAdapter list, int teacherId) {
        for (int i = 0; i < list.getCount(); i++) {
            ClassMessageMix m = (ClassMessageMix) list.getItem(i);
            if (m.objType == 0 && m.teacherId == teacherId) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void openingTheClassKeepsTheServersUnreadCountAndReadingANoticeLowersIt() {
        ClassActivity feed = openClassFromHome();
        waitForNote(feed, 601);
        // the server's count: the five notices of 三年级一班, none read yet
        assertEquals(5, new ClassDao(ctx).getClassUnreadCount(1, 11, 21));
        assertEquals(5, badge());
        tapNote(feed, 601);
        // Reading one notice lowers both the stored count and the badge from 5 to 4.
        waitFor("the read notice", () -> new ClassDao(ctx).getClassUnreadCount(1, 11, 21) == 4);
        assertEquals(4, badge());
    }

    /** The launcher badge's last number. */
    private int badge() {
        // Scans every broadcast the application sent and keeps the extra of the last
        // APPLICATION_MESSAGE_UPDATE one. It stays -1 when there is none, so a missing badge
        // update fails the comparison.
        int n = -1;
        for (Intent i : shadowOf((android.app.Application) ctx).getBroadcastIntents()) {
            if ("android.intent.action.APPLICATION_MESSAGE_UPDATE".equals(i.getAction())) {
                n = i.getIntExtra("android.intent.extra.update_application_message_text", -1);
            }
        }
        return n;
    }

    @Test
    public void aClassOfAnotherParentsChildShowsTheServersMessage() {
        // Student 13 in class 22 belongs to another parent, so the server's message is shown as a
        // toast and the list stays empty.
        ClassActivity feed = openClass(13, 22);
        waitFor("the refusal", () -> "您不是该学生的家长".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list(feed).getCount());
    }

    @Test
    public void pushesRevokeRemindAndAddNoticesOfTheOpenClass() {
        ClassActivity feed = openClass(11, 21);
        waitForNote(feed, 601);
        // Sends a revoke push for note 601 and a sign reminder for note 602 with signatureType 2.
        // The wait ends only when both flags show on the feed's items.
        Intent revoke = new Intent("com.jalvitro.parent.action.silence _message");
        revoke.putExtra("json", "{\"messageState\": 11, \"messageInfo\": {\"childId\": 11, \"classId\": 21, \"noteId\": 601}}");
        ctx.sendBroadcast(revoke);
        Intent remind = new Intent("com.jalvitro.parent.action.remind_sign");
        remind.putExtra("json", "{\"studentId\": 11, \"classId\": 21, \"noteId\": 602, \"signatureType\": 2}");
        ctx.sendBroadcast(remind);
        waitFor("the revoked notice", () -> waitForNote(feed, 601).revoke == 1 && waitForNote(feed, 602).remindSignature == 2);
        // Row 0 is note 601, which is now revoked: it shows the revoke text and hides its
        // notification_list.
        View row = list(feed).getView(0, null, null);
        assertEquals("陈老师已撤回此消息", ((TextView) row.findViewById(R.id.tv_revoke_message)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.notification_list).getVisibility());

        // Note 900 is stored on the Backend before the ordered broadcast, which carries the open
        // feed's student and class ids. The feed then picks the note up.
        addNote(900, 1900000000);
        Intent added = new Intent("com.jalvitro.parent.action.notification_received");
        added.putExtra("studentId", 11);
        added.putExtra("classId", 21);
        ctx.sendOrderedBroadcast(added, null);
        waitForNote(feed, 900);
    }
}
