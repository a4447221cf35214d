/*
 * Exercises WSService, the app's WebSocket client, against the Background socket server of the
 * backend replacement for user 1. connect rebuilds the start chain: it runs GrayService and
 * asserts that the service started next is WSService. It then runs WSService and waits until the
 * server has recorded the given number of socket status answers. Background.push sends a JSON
 * message down the socket, and tests then poll the local DAOs, the notification manager or the
 * Backend for the app's handling. The service controller is kept so @After can destroy it and wait
 * until the server sees no connection left.
 */
package com.jalvitro.parent.background;

import static com.jalvitro.parent.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.activity.MainActivity;
import com.jalvitro.parent.bean.PrivateChat;
import com.jalvitro.parent.db.NotificationDao;
import com.jalvitro.parent.db.PrivateChatDao;
import com.jalvitro.parent.db.PrivateChatImageDao;
import com.jalvitro.parent.service.GrayService;
import com.jalvitro.parent.socket.WSService;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import backend.Background;
import backend.Backend;

/** The WebSocket: started through GrayService as MainActivity starts it, fed by the backend replacement. */
@RunWith(AppTestRunner.class)
public class LiveMessagesTest {
    private Application app;
    private ServiceController<WSService> socket;

    @Before
    public void signIn() {
        app = TestSupport.signIn();
    }

    @After
    public void stop() {
        if (socket != null) {
            socket.destroy();
            // Waiting for the server to see the close keeps a lingering socket from reaching the
            // next test.
            waitFor("the socket to close", () -> Background.connections(1) == 0);
        }
    }

    /** MainActivity.startServices starts GrayService, which starts WSService; waits for its status answer. */
    private void connect(int statusAnswers) {
        Robolectric.buildService(GrayService.class, new Intent(app, GrayService.class)).create().startCommand(0, 1);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WSService.class.getName(), started.getComponent().getClassName());
        socket = Robolectric.buildService(WSService.class, started).create().startCommand(0, 1);
        // The count compared is the total, so a caller passes how many answers it expects
        // including those from earlier connections.
        waitFor("the socket's status answer", () -> statusAnswers() == statusAnswers);
    }

    private static int statusAnswers() {
        synchronized (Backend.get()) {
            // One row per status answer the app has sent.
            return Backend.get().table("socketStatus").size();
        }
    }

    private static JsonObject lastStatus() {
        synchronized (Backend.get()) {
            return Backend.get().table("socketStatus").get(statusAnswers() - 1).getAsJsonObject();
        }
    }

    /**
     * A private chat from teacher 31 to child 11 in class 21 with one image; only noteId, text and
     * add time vary per call.
     */
    private static JsonObject chat(int noteId, String text, int addTime) {
        JsonObject msg = JsonParser.parseString("{'infoType':'private_chat','isNew':'0','studentId':11,'teacherId':31,"
                + "'classId':21,'from':'陈老师','appTime':1700000000000,'noteAnnexList':{'msgImgUrl':"
                + "[{'imgId':7,'smallUrl':'s7.jpg','bigUrl':'b7.jpg','originalUrl':'o7.jpg'}]}}").getAsJsonObject();
        msg.addProperty("noteId", noteId);
        msg.addProperty("noteText", text);
        msg.addProperty("noteAddTime", addTime);
        return msg;
    }

    /** The newest stored chat of the conversation, as the chat screen reads it. */
    private PrivateChat storedChat() {
        java.util.ArrayList<PrivateChat> chats = new PrivateChatDao(app).queryPrivateChats(1, 11, 21, 31, 0, 0);
        // Takes the list's last element, and throws when the conversation has nothing stored.
        return chats.get(chats.size() - 1);
    }

    @Test
    public void privateChatAndClassMessageAreStored() {
        connect(1);
        assertEquals(1, Background.push(1, chat(501, "明天带水彩笔", 1700000000)));
        waitFor("the chat in the local DB", () -> new PrivateChatDao(app).hasPrivateChat(1, 501, 11));
        assertEquals("明天带水彩笔", storedChat().noteText);
        // The message's one image is stored on its own, keyed by user, note and child.
        waitFor("its image", () -> new PrivateChatImageDao(app).queryImages(1, 501, 11).size() == 1);

        JsonObject note = JsonParser.parseString("{'infoType':'class_message','noteId':601,'childId':11,'classId':21,"
                + "'msgText':'周五开家长会','fromTeacher':'陈老师','noteAddTime':1700000100,'messageType':1,"
                + "'messageAuxiliary':{'userSignType':'','messageRead':['王小明爸爸']}}").getAsJsonObject();
        Background.push(1, note);
        waitFor("the class message in the local DB", () -> new NotificationDao(app).hasNotification(1, 601, 11));
        // getLatestNoteId takes the user id as a string.
        assertEquals(601, new NotificationDao(app).getLatestNoteId("1"));
    }

    @Test
    public void notificationMessageShowsNotificationThatOpensMain() {
        connect(1);
        JsonObject msg = JsonParser.parseString("{'infoType':'notification','pushTitle':'班级通知',"
                + "'pushContent':'陈老师发布了新通知'}").getAsJsonObject();
        Background.push(1, msg);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("班级通知", shadowOf(n).getContentTitle().toString());
        assertEquals("陈老师发布了新通知", shadowOf(n).getContentText().toString());
        // The saved intent is what tapping the notification would start.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void aPushIdRequestIsAnsweredWithTheXiaomiId() {
        // The Xiaomi register command is delivered before connecting so the app already holds
        // "mi-7" when the server asks.
        PushMessageReceiver.deliver(app, PushMessageReceiver.COMMAND,
                new MiPushCommandMessage(MiPushClient.COMMAND_REGISTER, 0, Collections.singletonList("mi-7")));
        connect(1);
        Background.push(1, JsonParser.parseString("{'infoType':'sync_push_id'}").getAsJsonObject());
        waitFor("the id on the server", () -> {
            synchronized (Backend.get()) {
                JsonObject user = Backend.get().find("users", "userId", 1);
                return user.has("pushKeys") && "mi-7".equals(user.getAsJsonObject("pushKeys").get("3").getAsString());
            }
        });
    }

    @Test
    public void getStatusIsAnsweredWithTheLatestStoredIds() {
        // A chat stored before connecting: the status answer reports the newest stored private
        // message, 480, and noteId 0 since no class message was stored.
        PrivateChat earlier = new PrivateChat();
        earlier.noteId = 480;
        earlier.studentId = 11;
        earlier.classId = 21;
        new PrivateChatDao(app).insertPrivateChat(1, 31, earlier);
        connect(1);
        JsonObject status = lastStatus();
        assertEquals(1, status.get("userId").getAsInt());
        assertEquals(480, status.get("privateMessageId").getAsInt());
        assertEquals(0, status.get("noteId").getAsInt());
    }

    @Test
    public void aRepeatedPushTimeIsDroppedAndAChangedMessageReplacesTheStoredOne() {
        connect(1);
        JsonObject first = chat(502, "第一版", 1700000000);
        Background.push(1, first);
        JsonObject again = chat(502, "重复的推送", 1700000500);
        // again reuses first's pushTime, so it is dropped even though its text and add time
        // differ.
        again.add("pushTime", first.get("pushTime"));
        Background.push(1, again);
        // Waiting for 503 gives the repeated 502 time to be handled before its stored text is
        // checked.
        Background.push(1, chat(503, "下一条", 1700000600));
        waitFor("the next chat", () -> new PrivateChatDao(app).hasPrivateChat(1, 503, 11));
        // The conversation still holds the first version of 502.
        assertEquals("第一版", new PrivateChatDao(app).queryPrivateChats(1, 11, 21, 31, 0, 0).get(0).noteText);
        JsonObject edited = chat(502, "老师改过的内容", 1700000900);
        // An empty attachment object makes the replacement also drop the image stored with 502.
        edited.add("noteAnnexList", new JsonObject());
        Background.push(1, edited);
        waitFor("the edit, without its image", () -> "老师改过的内容".equals(storedChat().noteText)
                && new PrivateChatImageDao(app).queryImages(1, 502, 11).isEmpty());
    }

    @Test
    public void reconnectsAfterTheServerClosesButNotWhenRefused() {
        connect(1);
        // After a close with an ordinary reason the app connects again, which shows as a second
        // status answer.
        Background.disconnect(1, "server restart");
        waitFor("a new connection", () -> statusAnswers() == 2);
        // A close with this reason is not followed by a reconnect.
        Background.disconnect(1, "ECONNREFUSED");
        waitFor("the close", () -> Background.connections(1) == 0);
        try {
            // Half a second of real time gives a reconnect the chance to happen before the count
            // is checked to have stayed at 2.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        assertEquals(2, statusAnswers());
    }
}
