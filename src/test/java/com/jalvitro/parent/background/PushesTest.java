/*
 * Checks what the app does with incoming pushes. Each test hands a payload to one push SDK entry
 * point (JPushInterface, XGPushBaseReceiver, PushMessageReceiver, the HMS classes or the vivo
 * receiver) and runs the main looper so the manifest receiver can react. Where the receiver starts
 * PushMessageTaskService, runStartedService builds that service from the recorded intent and runs
 * it. The test then checks the local tables, the broadcasts sent, the preferences or the next
 * started activity. The @Before step gives every test the same signed-in user 1 with child 11,
 * class 21, teacher 31 and a guardian. The static pushTime counter gives each payload its own
 * stamp.
 */
package com.jalvitro.parent.background;

import static com.jalvitro.parent.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.huawei.hms.push.HmsMessageService;
import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.activity.LoginActivity;
import com.jalvitro.parent.activity.MainActivity;
import com.jalvitro.parent.activity.WelcomeActivity;
import com.jalvitro.parent.bean.ClassInfo;
import com.jalvitro.parent.bean.Guardian;
import com.jalvitro.parent.bean.Student;
import com.jalvitro.parent.bean.Teacher;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.db.ClassDao;
import com.jalvitro.parent.db.GuardianDao;
import com.jalvitro.parent.db.StudentDao;
import com.jalvitro.parent.db.TeacherDao;
import com.jalvitro.parent.push.HuaWeiPushService;
import com.jalvitro.parent.push.PushMessageTaskService;
import com.jalvitro.parent.util.ConfigPrefs;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** Each push SDK's stand-in delivers as the SDK would; the manifest's receivers hand it to PushMessageTaskService. */
@RunWith(AppTestRunner.class)
public class PushesTest {
    /**
     * Shared by every test in the class and never reset. It starts at the load time, so stamps
     * stay distinct and increasing across tests.
     */
    private static long pushTime = System.currentTimeMillis();
    private Application app;

    @Before
    public void signInWithOneChild() {
        // The DAO calls below key every row by user 1 and child 11, and the tests query with the
        // same ids. This matches the user that signIn sets up, which pushKeys looks up as userId
        // 1.
        app = TestSupport.signIn();
        Student child = new Student();
        child.studentId = 11;
        child.studentName = "王小明";
        new StudentDao(app).addStudent(1, child);
        ClassInfo cls = new ClassInfo();
        cls.classId = 21;
        cls.className = "三年级一班";
        new ClassDao(app).insertClass(1, 11, cls);
        Teacher teacher = new Teacher();
        teacher.teacherId = 31;
        teacher.teacherName = "陈老师";
        // The teacher row is stored under user 1, child 11 and class 21, so the guardian-removed
        // test can check that the child's deletion also reaches the teachers of class 21.
        new TeacherDao(app).insertTeachers(1, 11, 21, new ArrayList<>(Collections.singletonList(teacher)));
        Guardian guardian = new Guardian();
        guardian.userId = 2;
        guardian.guardianStatu = "2";
        new GuardianDao(app).insertGuardian(1, 11, guardian);
    }

    /** A push payload; every one gets its own pushTime, as the server stamps them. */
    private static JSONObject push(String json) throws Exception {
        JSONObject o = new JSONObject(json);
        // Pre-increment, so the first call returns the load time plus one, the next plus two, and
        // so on. Reusing one returned object reuses its stamp, as the two-channel test does.
        o.put("pushTime", ++pushTime);
        return o;
    }

    private static void idle() {
        // Runs every task queued on the main looper, so broadcasts reach receivers and the work
        // they post, such as starting a service, is recorded before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the service the receiver started, as Android would. */
    static void runStartedService(Class<? extends android.app.Service> type) {
        // The first idle lets the receiver's startService be recorded. getNextStartedService then
        // takes that intent off the shadow's queue, so a later call sees the next one.
        idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The service is created and sent one start command with flags 0 and start id 1. The
        // second idle lets the broadcasts and activity starts it posts land before the assertions.
        Robolectric.buildService(type, started).create().startCommand(0, 1);
        idle();
    }

    private List<String> broadcastActions() {
        List<String> actions = new ArrayList<>();
        // The shadow keeps every broadcast since the last clearBroadcastIntents, in order, so this
        // list also holds broadcasts from earlier steps of the same test.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            actions.add(i.getAction());
        }
        return actions;
    }

    private static void deliverXiaomi(String kind, JSONObject payload) {
        // The payload travels as a JSON string under the single key "EXTRA_EXTRA", the key the
        // JPush and Huawei cases also wrap their payloads in.
        PushMessageReceiver.deliver(RuntimeEnvironment.getApplication(), kind,
                new MiPushMessage(Collections.singletonMap("EXTRA_EXTRA", payload.toString())));
    }

    @Test
    public void jpushGuardianRemovedDeletesTheChildLocally() throws Exception {
        Bundle extras = new Bundle();
        // The payload is wrapped twice: its JSON text goes under "EXTRA_EXTRA" inside a second
        // JSON object, and that object's text goes under JPushInterface.EXTRA_EXTRA in the bundle.
        extras.putString(JPushInterface.EXTRA_EXTRA,
                new JSONObject().put("EXTRA_EXTRA", push("{messageState:8,studentId:11}").toString()).toString());
        JPushInterface.deliver(app, JPushInterface.ACTION_NOTIFICATION_RECEIVED, extras);
        runStartedService(PushMessageTaskService.class);
        // State 8 for child 11 has to clear every table the @Before step filled for that child:
        // the student, the class, class 21's teacher and the guardian.
        assertTrue(new StudentDao(app).getStudents(1).isEmpty());
        assertTrue(new ClassDao(app).getClassesByStudent(1, 11).isEmpty());
        assertTrue(new TeacherDao(app).getTeachers(1, 11, 21).isEmpty());
        assertTrue(new GuardianDao(app).queryGuardians(1, 11).isEmpty());
        assertTrue(broadcastActions().contains("com.jalvitro.parent.action.parent_delete_guardian"));
    }

    @Test
    public void xingeNewGuardianIsStored() throws Exception {
        // XGPushBaseReceiver takes the payload's JSON text directly, with no "EXTRA_EXTRA"
        // wrapper.
        XGPushBaseReceiver.deliver(app, XGPushBaseReceiver.TEXT, 0,
                push("{messageState:13,parentInfo:[{userId:5,guardianstatu:'3',userPhone:'13800000005',childId:11}]}")
                        .toString());
        runStartedService(PushMessageTaskService.class);
        List<Guardian> guardians = new GuardianDao(app).queryGuardians(1, 11);
        // Two rows: the guardian from @Before plus the one in parentInfo. The test expects the new
        // one second, and its userPhone stored as parentNumber.
        assertEquals(2, guardians.size());
        assertEquals("13800000005", guardians.get(1).parentNumber);
    }

    @Test
    public void xiaomiTeacherRemovedStudentDeletesTheClass() throws Exception {
        // Class removal by the teacher (state 12) has to send both the general system-message
        // action and the teacher_del_student action.
        deliverXiaomi(PushMessageReceiver.ARRIVED, push("{messageState:12,classJson:{studentId:11,classId:21}}"));
        runStartedService(PushMessageTaskService.class);
        assertTrue(new ClassDao(app).getClassesByStudent(1, 11).isEmpty());
        assertTrue(broadcastActions().containsAll(Arrays.asList("com.jalvitro.parent.action.sys_msg_received",
                "com.jalvitro.parent.action.teacher_del_student")));
    }

    @Test
    public void huaweiLoginRequiredSignsOutToTheLoginScreen() throws Exception {
        // The Huawei path takes the wrapped payload as UTF-8 bytes rather than as a string.
        com.huawei.hms.support.api.push.PushReceiver.deliverMessage(app,
                new JSONObject().put("EXTRA_EXTRA", push("{messageState:24}").toString()).toString().getBytes("UTF-8"));
        runStartedService(PushMessageTaskService.class);
        // After state 24 the stored USER_ID reads as the default 0, and the next activity the
        // application started is LoginActivity.
        assertEquals(0, ConfigPrefs.getInt(app, PrefKeys.USER_ID, 0));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The states that only tell the open screens: each sends its own actions, with the payload they read. */
    @Test
    public void eachBroadcastStateSendsItsAction() throws Exception {
        // Each pair is a messageState and the action it must broadcast; states 9 and 10 share one
        // action.
        Object[][] cases = {
                {0, "com.jalvitro.parent.action.sys_msg_received"},
                {6, "com.jalvitro.parent.action.teacher_add_student"},
                {9, "com.jalvitro.parent.action.silence _message"},
                {10, "com.jalvitro.parent.action.silence _message"},
                {11, "com.jalvitro.action.revoke_note"},
                {14, "com.jalvitro.parent.action.parent_send_message"},
                {18, "com.jalvitro.parent.action.remind_sign"},
                {19, "com.jalvitro.parent.action.replayable"},
                {20, "com.jalvitro.action.revoke_chat"},
                {22, "com.jalvitro.action.respond_leave_message"},
        };
        for (Object[] c : cases) {
            // Cleared on every pass, so a state's action can only be matched by a broadcast from
            // that state's own push.
            shadowOf(app).clearBroadcastIntents();
            // The same body is used for every state. messageState is put after push(), so each
            // pass still gets its own pushTime stamp.
            JSONObject payload = push("{studentJson:{studentId:11,classId:21},noteId:601}").put("messageState", c[0]);
            deliverXiaomi(PushMessageReceiver.PASS_THROUGH, payload);
            runStartedService(PushMessageTaskService.class);
            Intent sent = null;
            // Keeps the last broadcast with the expected action, which is the one whose extras are
            // checked below.
            for (Intent i : shadowOf(app).getBroadcastIntents()) {
                if (c[1].equals(i.getAction())) {
                    sent = i;
                }
            }
            assertTrue("state " + c[0], sent != null);
            // State 14 carries the ids from studentJson as int extras. Every other state from 9 up
            // (9, 10, 11, 18, 19, 20, 22) carries the payload as the "json" string, checked here
            // through noteId 601. States 0 and 6 are checked only for the action.
            if ((int) c[0] == 14) {
                assertEquals(11, sent.getIntExtra("sId", 0));
                assertEquals(21, sent.getIntExtra("cId", 0));
            } else if ((int) c[0] >= 9) {
                assertEquals(601, new JSONObject(sent.getStringExtra("json")).getInt("noteId"));
            }
        }
    }

    @Test
    public void aPushArrivingOnTwoChannelsIsHandledOnce() throws Exception {
        JSONObject payload = push("{messageState:0}");
        // The same object, and so the same pushTime, arrives once as shown through Xinge and once
        // as arrived through Xiaomi.
        XGPushBaseReceiver.deliver(app, XGPushBaseReceiver.SHOWN, 0, payload.toString());
        deliverXiaomi(PushMessageReceiver.ARRIVED, payload);
        // The service is not run. Only the starts are counted: the first pop finds one start and
        // the second finds none.
        idle();
        assertEquals(PushMessageTaskService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aPushWithoutItsPayloadIsSkippedAndTheNextOneHandled() throws Exception {
        // Neither the Xiaomi message without an "EXTRA_EXTRA" entry nor the null Xinge text may
        // start the service, and neither may keep the valid third push from starting it once.
        PushMessageReceiver.deliver(app, PushMessageReceiver.ARRIVED, new MiPushMessage(Collections.emptyMap()));
        XGPushBaseReceiver.deliver(app, XGPushBaseReceiver.TEXT, 0, null);
        deliverXiaomi(PushMessageReceiver.PASS_THROUGH, push("{messageState:0}"));
        idle();
        assertEquals(PushMessageTaskService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void tappingAPushOpensMainWhenSignedInElseTheSplash() {
        // Opening a notification, even with an empty bundle, goes to MainActivity while CHILD_ID
        // is stored. With CHILD_ID removed, a Xinge click goes to WelcomeActivity instead.
        JPushInterface.deliver(app, JPushInterface.ACTION_NOTIFICATION_OPENED, new Bundle());
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ConfigPrefs.remove(app, PrefKeys.CHILD_ID);
        XGPushBaseReceiver.deliver(app, XGPushBaseReceiver.CLICKED, 0, null);
        idle();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushIdsAreStoredAndReported() {
        Bundle registration = new Bundle();
        registration.putString(JPushInterface.EXTRA_REGISTRATION_ID, "jpush-1");
        // Each id is stored under its own preference key. Xiaomi's comes from the first argument
        // of a successful register command.
        JPushInterface.deliver(app, JPushInterface.ACTION_REGISTRATION_ID, registration);
        PushMessageReceiver.deliver(app, PushMessageReceiver.COMMAND,
                new MiPushCommandMessage(MiPushClient.COMMAND_REGISTER, 0, Collections.singletonList("mi-1")));
        idle();
        assertEquals("jpush-1", ConfigPrefs.getString(app, PrefKeys.JPUSH_ID_KEY, ""));
        assertEquals("mi-1", ConfigPrefs.getString(app, PrefKeys.XIAOMI_ID_KEY, ""));

        HmsMessageService.deliverToken(app, "hms-1");
        // The Huawei token is handled inside HuaWeiPushService, so that service must be run before
        // its key is read.
        runStartedService(HuaWeiPushService.class);
        assertEquals("hms-1", ConfigPrefs.getString(app, PrefKeys.HUAWEI_ID_KEY, ""));
        com.vivo.push.sdk.OpenClientPushMessageReceiver.deliverRegId(app, "vivo-1");
        idle();
        // The ids reach the server off the main thread, so this polls. Keys "4" and "5" hold the
        // Huawei and vivo ids, as the two asserts below check.
        waitFor("the ids on the server", () -> pushKeys().has("4") && pushKeys().has("5"));
        assertEquals("hms-1", pushKeys().get("4").getAsString());
        assertEquals("vivo-1", pushKeys().get("5").getAsString());
    }

    private static JsonObject pushKeys() {
        // Reads while holding the Backend object's monitor and returns a deep copy of pushKeys, or
        // an empty object if the user has none yet, so the polling lambda gets an answer on each
        // call.
        synchronized (Backend.get()) {
            JsonObject user = Backend.get().find("users", "userId", 1);
            return user.has("pushKeys") ? user.getAsJsonObject("pushKeys").deepCopy() : new JsonObject();
        }
    }
}
