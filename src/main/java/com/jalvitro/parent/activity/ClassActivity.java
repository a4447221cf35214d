/*
 * Shows one child's class feed in a pull-to-refresh list, mixing the newest private chat from each
 * teacher with the class's notifications, all sorted by time. On start, initView reads the
 * signed-in parent and the intent's child and class, then either asks the server through
 * requestMessages (when online) or reads the local database through loadMessages; paging uses the
 * add time of the last loaded item as its cursor. syncMessages copies server notifications, with
 * their pictures, audio, read and sign records and exam scores, into the database so later offline
 * loads can show them. Push handlers for revoke and sign change entries of the shared messages
 * list in place, and MessageAdapter draws that list with four row layouts chosen by objType and
 * messageType. Child screens report back through onActivityResult, which refreshes sign state,
 * rebuilds a teacher's chat row or leaves the class.
 */
package com.jalvitro.parent.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvitro.parent.R;
import com.jalvitro.parent.api.AppErrorLogApi;
import com.jalvitro.parent.api.MessageByTimeRequest;
import com.jalvitro.parent.api.ReadStatusApi;
import com.jalvitro.parent.bean.ClassInfo;
import com.jalvitro.parent.bean.ClassMessageMix;
import com.jalvitro.parent.bean.ImageFile;
import com.jalvitro.parent.bean.Notification;
import com.jalvitro.parent.bean.PrivateChat;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.custom.TouchInterceptGridView;
import com.jalvitro.parent.db.ExamResultDao;
import com.jalvitro.parent.db.NotificationAudioDao;
import com.jalvitro.parent.db.NotificationAuxiliaryDao;
import com.jalvitro.parent.db.NotificationDao;
import com.jalvitro.parent.db.NotificationPicDao;
import com.jalvitro.parent.db.PrivateChatAuxiliaryDao;
import com.jalvitro.parent.db.PrivateChatDao;
import com.jalvitro.parent.db.TeacherDao;
import com.jalvitro.parent.task.NetworkChecker;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.ClassMessageMixTimeComparator;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.DateUtils;
import com.jalvitro.parent.util.ImageLoaderHelper;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.PullRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONObject;

/**
 * 私信具体到每一个老师
 * 每个班级详情(包括私信，通知)
 */
public class ClassActivity extends BaseActivity implements View.OnClickListener,
        PullRefreshListView.PullRefreshListener {
    /**
     * Image shown in place of the rows when a local load ends with no messages; loadMessages
     * switches it between visible and gone.
     */
    ImageView emptyView;
    /**
     * This activity is the list's PullRefreshListener, so a pull calls onRefresh and reaching the
     * end calls onLoadMore.
     */
    PullRefreshListView listView;
    /**
     * Reads the messages field directly, so any change to that list must be followed by
     * notifyDataSetChanged.
     */
    MessageAdapter adapter;
    /**
     * Header action that opens ChildDetailActivity; it is only shown and clickable when the
     * class's classType is "1".
     */
    private TextView titleRight;
    /**
     * Supplies the app version name sent with requests and error reports, and the dp-to-pixel
     * conversion used for grid cell sizes.
     */
    AndroidUtil displayUtil = new AndroidUtil();

    /**
     * Loading indicator; loadMessages hides it on both the empty and the non-empty path.
     */
    LinearLayout loadingView;
    /**
     * Formats add times, which are stored in seconds and so are multiplied by 1000 before
     * formatting.
     */
    private DateUtils dateFormatter = new DateUtils();
    /**
     * Created and initialized in initView before any row can bind an image, since both row types
     * with pictures call it.
     */
    private ImageLoaderHelper imageLoader;

    /**
     * Signed-in parent id from preferences, or 0 when none is stored; every database query and
     * update is keyed by it.
     */
    int parentId;
    /**
     * Child id from the intent extra "sId" (0 when absent); push handlers compare incoming ids
     * with it to ignore pushes for other children.
     */
    int childId;
    private String childName;
    /**
     * Class from the intent extra "cla"; loading, syncing, push handling and navigation all read
     * classInfo.classId, so loadIntentData must set it before any of them run.
     */
    ClassInfo classInfo;

    /**
     * Read from the LOGIN_NAME preference (empty when absent) and passed as the session value to
     * the read-status API.
     */
    String sessionKey;

    /**
     * Shared list of mixed chat (objType 0) and notification (objType 1) rows; loads append to it,
     * while pushes and child-screen results change entries in place.
     */
    ArrayList<ClassMessageMix> messages = new ArrayList<ClassMessageMix>();
    /**
     * 是否还有更多消息
     */
    boolean hasMore = true;
    /**
     * Add time, in seconds, of the last notification read from the database; offline paging passes
     * it as the next startTime and falls back to the last row's time while it is still 0.
     */
    private int lastNoteAddTime;

    /**
     * Built with this activity; registerReceivers and unregisterReceivers add and remove it as a
     * pair.
     */
    private BroadcastReceiver messageReceiver = new ClassMessageReceiver(this);

    @Override
    public void initView() {
        // Base setup runs first, then the layout is set before any findViewById call below.
        super.initView();

        setContentView(R.layout.activity_class);

        // Both values come from preferences, so they are known before any load starts.
        parentId = ConfigPrefs.getInt(context, PrefKeys.PARENT_ID, 0);
        sessionKey = ConfigPrefs.getString(context, PrefKeys.LOGIN_NAME, "");

        findViewById(R.id.ll_back).setOnClickListener(this);
        titleRight = (TextView) findViewById(R.id.tv_title_right);
        listView = (PullRefreshListView) findViewById(R.id.lv_message);
        emptyView = (ImageView) findViewById(R.id.iv_empty);
        loadingView = (LinearLayout) findViewById(R.id.ll_progress_loading_class);

        // The adapter is attached before data exists; getCount simply reports the current size of
        // messages.
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        listView.setPullRefreshListener(this);
        // Both gestures start enabled; loadMessages later turns refresh off when the list is
        // empty.
        listView.setCanRefresh(true);
        listView.setCanLoadMore(true);

        // The loader must be initialized before rows bind, which can happen as soon as the offline
        // path fills the list.
        imageLoader = new ImageLoaderHelper(this);
        imageLoader.initImageLoader();

        // Called last because its offline path may fill messages and refresh the adapter at once,
        // which needs every view and helper above.
        loadIntentData();
    }

    /**************************************************
     * init data
     **************************************************/
    private void loadIntentData() {
        // Reads the child and class from the intent, fills the class's teachers from the local
        // TeacherDao, shows the title, and then starts the first load.
        Intent intent = getIntent();
        if (null != intent) {
            // The ids are read even when the class is missing, so child-level fields are always
            // set from the same intent.
            childId = intent.getIntExtra("sId", 0);
            childName = intent.getStringExtra("sName");
            classInfo = (ClassInfo) intent
                    .getSerializableExtra("cla");
            if (classInfo != null) {
                ((TextView) findViewById(R.id.tv_title)).setText(classInfo.className);
                // Teachers come from the local database rather than the intent; loadMessages walks
                // this list to find each teacher's latest chat.
                classInfo.classTeacher = new TeacherDao(context).getTeachers(
                        parentId, childId, classInfo.classId);
                // Only classType "1" gets the class-detail action in the header; any other type
                // hides it.
                if (classInfo.classType.equals("1")) {
                    titleRight.setText("班级详情");
                    titleRight.setOnClickListener(this);
                    titleRight.setVisibility(View.VISIBLE);
                } else {
                    titleRight.setVisibility(View.GONE);
                }

            }
             // Online, the first page comes from the server (startTime 0); offline, it comes from
             // the local database with the same start value.
             if (NetworkChecker.isNetworkAvailable(getApplicationContext())) {//有网络时从服务器请求
             requestMessages(true, 0);
             } else {
                 loadMessages(0);//从数据库 加载数据
             }
        }
    }

    /**
     * 从本地缓存加载数据
     */
    private void loadMessages(int startTime) {
        // A startTime of 0 marks the first page: only then is each teacher's most recent private
        // chat added, so later pages never repeat chat rows.
        if (startTime == 0) {
            PrivateChatDao privateChatDao = new PrivateChatDao(
                    getApplicationContext());
            // At most one chat row per teacher is added, and teachers with no stored chat add
            // nothing.
            for (int i = 0; i < classInfo.classTeacher.size(); i++) {
                PrivateChat newChat = privateChatDao.queryLastPrivateChat(
                        parentId, childId, classInfo.classId,
                        classInfo.classTeacher.get(i).teacherId);//查询指定某个老师的最后一条私信
                if (newChat != null) {
                    // Chat rows get objType 0 plus the teacher's id and name so the adapter can
                    // pick the chat layout and onActivityResult code 11 can find the row again;
                    // signtype copies signType because the adapter and handleSignPush read the
                    // lowercase field.
                    newChat.objType = 0;//类型：0为私信，1为通知
                    newChat.teacherId = classInfo.classTeacher.get(i).teacherId;
                    newChat.teacherName = classInfo.classTeacher.get(i).teacherName;
                    newChat.signtype = newChat.signType;
                    messages.add(newChat);
                }
            }
        }
        // 加载通知
        ArrayList<Notification> notes = new NotificationDao(this)
                .getNotifications(parentId, childId, classInfo.classId,
                        startTime);
        // A null or empty result adds nothing and leaves lastNoteAddTime as it was, so the next
        // offline page reuses the old cursor.
        if (notes != null && notes.size() > 0) {
            // The last returned note's add time becomes the cursor for the next offline page; for
            // example, notes ending with add time 5000 make the next onLoadMore call
            // loadMessages(5000).
            lastNoteAddTime = notes.get(notes.size() - 1).noteAddTime;//记录最后一条数据的创建时间
            // The picture and audio DAOs are created once, outside the loop, and shared by every
            // note in the page.
            NotificationPicDao picDao = new NotificationPicDao(context);//加载通知所带的图片
            NotificationAudioDao audioDao = new NotificationAudioDao(context);//通知带的语音
            for (int i = 0; i < notes.size(); i++) {
                notes.get(i).objType = 1;//类型：0为私信，1为通知
                // Pictures and audio are looked up by parent, note id and child, the same key
                // syncMessages uses when it stores them.
                notes.get(i).msgImgUrl = picDao.queryImages(parentId,
                        notes.get(i).noteId, childId);
                notes.get(i).noteAudioUrl = audioDao
                        .queryAudios(parentId, notes.get(i).noteId, childId);
                // Only messageType 2 notes carry scores, so only they query ExamResultDao; a new
                // DAO is created for each such note.
                if (notes.get(i).messageType == 2) {
                    notes.get(i).studentFraction = new ExamResultDao(
                            getApplicationContext()).queryScores(parentId,
                            classInfo.classId, childId, notes.get(i).noteId);//成绩单，从数据库加载成绩
                }
            }
            // New notes are appended to what is already there, so paging builds up the list
            // instead of replacing it.
            messages.addAll(notes);
        }

        // Only a paging load (startTime above 0) closes the load-more footer; the first load has
        // no footer open.
        if (startTime > 0) {//结束加载更多
            listView.onLoadMoreComplete();
        }
        // The whole list is re-sorted after each append so chats and notes stay interleaved by
        // time through ClassMessageMixTimeComparator; with no rows, the empty image shows and
        // pull-to-refresh is turned off.
        if (messages != null && messages.size() > 0) {
            emptyView.setVisibility(View.GONE);
            Collections.sort(messages, new ClassMessageMixTimeComparator());
            adapter.notifyDataSetChanged();
            listView.setCanRefresh(true);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setCanRefresh(false);
        }

        // Hidden on both paths, so the indicator never stays up after a local load.
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Asks the server for messages between startTime and now, both in seconds; (true, 0) is used
     * for the first page and refreshes, (false, last row's add time) for load-more, and
     * ClassMessageCallback receives both values with this activity.
     */
    void requestMessages(boolean isNewMsg, int startTime) {
        // Current time in seconds, matching the second-based add times stored on messages.
        int currentTime = (int) (System.currentTimeMillis() / 1000);
        new MessageByTimeRequest(context).fetchMessagesByTime(classInfo.classId,
                childId, currentTime, startTime, displayUtil.getVersionName(this),
                new ClassMessageCallback(this, startTime, isNewMsg));//加载数据
    }

    /**
     * 同步数据库中的内容
     */
    void syncMessages(ArrayList<ClassMessageMix> messages) {
        // The DAOs are built once and reused for the whole batch; rows whose objType is not 1
        // (chats) are skipped entirely.
        NotificationDao notificationDao = new NotificationDao(context);
        NotificationAudioDao notificationAudioDao = new NotificationAudioDao(context);
        NotificationPicDao notificationPicDao = new NotificationPicDao(context);
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).objType == 1) {
                // A note already stored is not inserted again, but its read and sign records are
                // still rewritten through markNoteRead so they follow the server.
                if (!notificationDao.hasNotification(parentId,
                        messages.get(i).noteId, childId)) {
                    boolean flag = notificationDao.insertNotification(
                            parentId, childId, messages.get(i));
                    // Pictures, audio and auxiliary records are only written when the notification
                    // insert reports success, so a failed insert leaves no orphan rows.
                    if (flag) {
                        if (messages.get(i).msgImgUrl != null
                                && messages.get(i).msgImgUrl.size() > 0) {//对于有图片的信息
                            notificationPicDao.insertImages(parentId,
                                    messages.get(i).msgImgUrl,
                                    messages.get(i).noteId, childId);
                        }
                        if (messages.get(i).noteAudioUrl != null
                                && messages.get(i).noteAudioUrl.size() > 0) {//声音
                            notificationAudioDao.insertAudios(parentId,
                                    messages.get(i).noteAudioUrl,
                                    messages.get(i).noteId, childId);
                        }
                        markNoteRead(messages.get(i));
                    }
                } else {
                    markNoteRead(messages.get(i));
                }
                // Scores are written for every messageType 2 note, new or old: updated when a
                // score row exists, otherwise inserted, so a changed grade on the server replaces
                // the stored one.
                if (messages.get(i).messageType == 2) {//成绩单，成绩更新
                    ExamResultDao examResultDao = new ExamResultDao(
                            getApplicationContext());
                    if (examResultDao.hasScore(parentId, childId,
                            classInfo.classId, messages.get(i).noteId)) {
                        examResultDao.updateScores(parentId, childId,
                                classInfo.classId, messages.get(i).noteId,
                                messages.get(i).studentFraction);
                    } else {
                        examResultDao.insertScores(parentId, classInfo.classId,
                                childId, messages.get(i).noteId,
                                messages.get(i).studentFraction);
                    }
                }
            }
        }
    }

    /**
     * 给每天的第一条消息加上时间：按已排好的顺序，每天（yyyy/MM/dd）第一条消息的 firstOfDay 为 true
     */
    final void addFirstMessageWithTime(ArrayList<ClassMessageMix> messages) {
        // day starts as null, so the first message in the list always gets firstOfDay true.
        String day = null;
        for (ClassMessageMix message : messages) {
            // Two messages at 23:50 and 00:10 on consecutive days format to different yyyy/MM/dd
            // strings and both become first of their day; two on the same day mark only the
            // earlier one in list order.
            String messageDay = dateFormatter.formatTime(message.noteAddTime * 1000L, "yyyy/MM/dd");
            message.firstOfDay = !messageDay.equals(day);
            day = messageDay;
        }
    }

    /**
     * Replaces the stored auxiliary records of one note (the user sign type followed by each read
     * entry) with the ones carried by the message.
     */
    private void markNoteRead(ClassMessageMix note) {
        NotificationAuxiliaryDao dao = new NotificationAuxiliaryDao(
                getApplicationContext());
        // The delete always runs, so syncing the same note again replaces its records instead of
        // adding copies, and a note with no auxiliary data ends up with none.
        dao.deleteAuxiliary(parentId, childId, note.noteId);//先删除该通知已有的辅助记录
        if (note.messageAuxiliary != null) {
            ArrayList<String> auxiliary = new ArrayList<String>();
            // A null or empty sign type is left out; when present it is first in the list, before
            // the read entries.
            if (note.messageAuxiliary.userSignType != null
                    && !note.messageAuxiliary.userSignType.equals("")) {
                auxiliary.add(note.messageAuxiliary.userSignType);
            }
            if (note.messageAuxiliary.messageRead != null
                    && note.messageAuxiliary.messageRead.size() > 0) {
                for (int i = 0; i < note.messageAuxiliary.messageRead.size(); i++) {
                    auxiliary.add(note.messageAuxiliary.messageRead.get(i));
                }
            }
            // Nothing is inserted when both parts were empty, leaving the note with no auxiliary
            // rows after the delete above.
            if (auxiliary.size() > 0) {
                dao.insertAuxiliaryList(parentId, childId, note.noteId,
                        auxiliary);
            }
        }
    }

    /**
     * Opens the chat screen for one teacher with request code 11; when it returns a positive
     * result, onActivityResult rebuilds that teacher's row from the database.
     */
    void openPrivateChat(ClassMessageMix message) {
        // 跳转到私信详情
        Intent intent = new Intent(this, PrivateChatActivity.class);
        intent.putExtra("sId", childId);
        intent.putExtra("mess", message);
        intent.putExtra("unread", message.notReadNum);
        intent.putExtra("cId", classInfo.classId);
        startActivityForResult(intent, 11);
        // The unread badge is cleared locally right after launch; the old count was already passed
        // in the "unread" extra.
        message.notReadNum = 0;
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens a notification with request code 9; a positive result code is read back as a note id
     * whose sign status may have changed.
     */
    final void openMessageDetail(ClassMessageMix message) {
        Intent intent = new Intent(this, MessageDetailActivity.class);
        intent.putExtra("sId", childId);
        intent.putExtra("notify", message);
        startActivityForResult(intent, 9);
        // Only unread notes (isRead 0) are reported as read to the server; read ones open without
        // a request.
        if (message.isRead == 0) {
            markNoteReadRemote(parentId, sessionKey, message, childId);//未读时上报已读
        }

    }

    /**
     * Chooses the screen by messageType: 6 opens information gathering, 7 voting, and any other
     * value the exam result screen; all use request code 9, so they share the sign refresh in
     * onActivityResult.
     */
    final void openExamResult(ClassMessageMix message) {
        // 跳转到成绩单详情（6：信息收集，7：投票）
        Intent intent = new Intent(this, message.messageType == 6 ? GatherInformationDetailActivity.class
                : message.messageType == 7 ? VoteDetailActivity.class : ExamResultActivity.class);
        // The class type is passed only to these screens, alongside the child id and the message
        // itself.
        intent.putExtra("classType", classInfo.classType);
        intent.putExtra("sId", childId);
        intent.putExtra("notify", message);
        startActivityForResult(intent, 9);
        if (message.isRead == 0) {
            markNoteReadRemote(parentId, sessionKey, message, childId);
        }
    }

    /**
     * Opens class details with request code 5; any result other than RESULT_OK makes
     * onActivityResult broadcast exit_class and close this screen.
     */
    private void openChildDetail() {
        // 跳转到班级详情
        Intent intent = new Intent(this, ChildDetailActivity.class);
        intent.putExtra("sId", childId);
        intent.putExtra("sName", childName);
        intent.putExtra("cInfo", classInfo);
        startActivityForResult(intent, 5);
    }

    /**************************************************
     * common private method
     **************************************************/

    /**
     * 处理撤销通知的推送
     * @param context
     * @param root
     */
    void handleRevokePush(Context context, JSONObject root) {
        try {
            // Pushes for another child or another class change nothing; for a match, only the
            // first row with that noteId is marked revoked and the scan stops.
            JSONObject messageInfo = root.optJSONObject("messageInfo");
            if (this.childId == messageInfo.optInt("childId")
                    && this.classInfo.classId == messageInfo.optInt("classId")) {
                for (int i = 0; i < messages.size(); i++) {
                    if (messages.get(i).noteId == messageInfo.optInt("noteId")) {
                        // revoke 1 makes the adapter hide the body of notification and link rows
                        // and show a withdrawal line instead.
                        messages.get(i).revoke = 1;
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while reading the push is logged locally and also reported through
            // AppErrorLogApi with the app version and a tag for the revoke push.
            LogUtil.log(getClass(),
                    "接收到推送（撤销）信息-异常：" + e.getMessage());
            if (e != null) {
                new AppErrorLogApi(getApplicationContext()).logError(getClass().getName(),
                        "processCustomMessage(Context context, JSONObject json)", e.getMessage(),
                        displayUtil.getVersionName(context), "messageState = 11（撤销通知）");
            }
        }
    }

    /**
     * Accepts a push of this kind and does nothing with it.
     */
    final void handleEmptyPush(Context context, JSONObject root) {
    }

    final void handleSignPush(Context context, JSONObject root) {
        // type 1 is a signed private chat, type 2 a signed notification; any other type, or a
        // missing info object, changes nothing.
        int type = root.optInt("type");
        if (type == 1) {// 私信签字
            JSONObject commentInfo = root.optJSONObject("commentInfo");
            if (commentInfo != null) {
                int studentId = commentInfo.optInt("studentId");
                int classId = commentInfo.optInt("classId");
                // A push for a different child or class returns at once, so other children's rows
                // are never touched.
                if (this.childId != studentId
                        || this.classInfo.classId != classId) {
                    return;
                }
                int commentId = commentInfo.optInt("commentId");
                for (int i = 0; i < messages.size(); i++) {
                    // Only chat rows with this comment id that are still unsigned change, so a
                    // repeated push neither rebroadcasts nor adds a second "已签字" record.
                    if (messages.get(i).objType == 0
                            && messages.get(i).noteId == commentId
                            && messages.get(i).signtype == 0) {
                        // The signed id is broadcast under the message_sing action before the
                        // local row, the database and the auxiliary record are updated.
                        Intent sign = new Intent(
                                "com.jalvitro.parent.action.message_sing");
                        sign.putExtra("noteId", commentId);
                        context.sendBroadcast(sign);

                        messages.get(i).signtype = 1;
                        adapter.notifyDataSetChanged();
                        ContentValues cv = new ContentValues();
                        cv.put("sign_status", 1);
                        // sign_status 1 is stored so later database loads show the chat as signed
                        // too.
                        new PrivateChatDao(context).updatePrivateChat(
                                parentId, commentId, studentId, cv);
                        PrivateChatAuxiliaryDao auxiliaryDao = new PrivateChatAuxiliaryDao(
                                getApplicationContext());
                        // The record text is studentName, then guardianStatu, then "已签字", joined
                        // with no separator; missing fields become empty strings through
                        // optString.
                        auxiliaryDao.insertAuxiliary(parentId, studentId, commentId,
                                commentInfo.optString("studentName")
                                        + commentInfo.optString("guardianStatu")
                                        + "已签字");
                    }
                }
            }
        } else if (type == 2) {// 通知签字
            // Same steps as the chat case, but the note id comes from messageId and the row's
            // signatureType field is checked and set.
            JSONObject recordInfo = root.optJSONObject("recordInfo");
            if (recordInfo != null) {
                int studentId = recordInfo.optInt("studentId");
                int classId = recordInfo.optInt("classId");
                if (this.childId != studentId
                        || this.classInfo.classId != classId) {
                    return;
                }
                int noteId = recordInfo.optInt("messageId");
                for (int i = 0; i < messages.size(); i++) {
                    // Only notification rows (objType 1) that are still unsigned match, so
                    // repeating the push has no further effect.
                    if (messages.get(i).objType == 1
                            && messages.get(i).noteId == noteId
                            && messages.get(i).signatureType == 0) {
                        Intent sign = new Intent(
                                "com.jalvitro.parent.action.message_sing");
                        sign.putExtra("noteId", noteId);
                        context.sendBroadcast(sign);

                        messages.get(i).signatureType = 1;
                        adapter.notifyDataSetChanged();
                        ContentValues cv = new ContentValues();
                        cv.put("sign_status", 1);
                        // The stored notification gets sign_status 1, which onActivityResult code
                        // 9 later reads back through getSignStatus.
                        new NotificationDao(context).updateNotification(parentId,
                                noteId, studentId, cv);
                        NotificationAuxiliaryDao auxiliaryDao = new NotificationAuxiliaryDao(
                                getApplicationContext());
                        auxiliaryDao.insertAuxiliary(parentId, studentId, noteId,
                                recordInfo.optString("studentName")
                                        + recordInfo.optString("guardianStatu")
                                        + "已签字");
                    }
                }
            }
        }
    }

    /**
     * Draws the shared messages list with one of four layouts per row; each layout keeps its views
     * in a holder stored in the view tag so recycled rows skip findViewById.
     */
    class MessageAdapter extends BaseAdapter {
        /**
         * Outer activity reference kept on the adapter, which is what the row click listeners are
         * given.
         */
        final ClassActivity activity = ClassActivity.this;

        private MessageAdapter() {
        }

        @Override
        public int getCount() {
            // Reads the live list on every call, so rows appear as soon as messages grows and
            // notifyDataSetChanged runs.
            return messages != null ? messages.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return messages != null ? messages.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the range of getItemViewType, which returns 0 to 3; ListView requires
            // every type to be below this count.
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            // Chats map to 0; notifications map to 1 when messageType is 1, to 3 (link layout)
            // when it is 3, and to 2 for every other value, so types 2, 6 and 7 all use the
            // exam-style row.
            return messages.get(position).objType == 0 ? 0 //0为私信，1为通知
                    : messages.get(position).messageType == 1 ? 1 : messages
                    .get(position).messageType == 3 ? 3 : 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Computed once and used both to build or reuse the holder and to bind the row.
            final int type = getItemViewType(position);

            ChatHolder chatHolder = null;
            NotificationHolder notificationHolder = null;
            ExamResultHolder examHolder = null;
            NotificationUrlHolder notificationUrlHolder = null;
            // ListView only hands back a convertView built for the same view type, so the holder
            // taken from its tag matches the type below.
            if (convertView == null) {
                switch (type) {
                    case 0:
                        chatHolder = new ChatHolder();
                        convertView = View.inflate(context, R.layout.item_chat, null);
                        chatHolder.teacherNameView = (TextView) convertView
                                .findViewById(R.id.tv_teacher_name);
                        chatHolder.unreadView = (TextView) convertView
                                .findViewById(R.id.tv_unread1);
                        chatHolder.signView = (TextView) convertView
                                .findViewById(R.id.tv_sign);
                        chatHolder.timeView = (TextView) convertView
                                .findViewById(R.id.tv_time);
                        convertView.setTag(chatHolder);
                        break;
                    case 1:
                        notificationHolder = new NotificationHolder();
                        convertView = View.inflate(context,
                                R.layout.item_notification, null);
                        notificationHolder.contentLayout = (LinearLayout) convertView
                                .findViewById(R.id.notification_list);
                        notificationHolder.unreadView = (ImageView) convertView
                                .findViewById(R.id.iv_unread);
                        notificationHolder.signView = (TextView) convertView
                                .findViewById(R.id.tv_sign);
                        notificationHolder.fromView = (TextView) convertView
                                .findViewById(R.id.tv_from);
                        notificationHolder.timeView = (TextView) convertView
                                .findViewById(R.id.tv_time);
                        notificationHolder.pictureGrid = (TouchInterceptGridView) convertView
                                .findViewById(R.id.gv_pictures);
                        notificationHolder.revokeLayout = (LinearLayout) convertView
                                .findViewById(R.id.ll_revoke_message);
                        notificationHolder.revokeText = (TextView) convertView
                                .findViewById(R.id.tv_revoke_message);
                        convertView.setTag(notificationHolder);
                        break;
                    case 2:
                        examHolder = new ExamResultHolder();
                        convertView = View.inflate(context,
                                R.layout.item_exam_result, null);
                        examHolder.thumbView = (ImageView) convertView
                                .findViewById(R.id.iv_unread1);
                        examHolder.signView = (TextView) convertView
                                .findViewById(R.id.tv_sign);
                        examHolder.fromView = (TextView) convertView
                                .findViewById(R.id.tv_from);
                        examHolder.timeView = (TextView) convertView
                                .findViewById(R.id.tv_time);
                        convertView.setTag(examHolder);
                        break;
                    case 3://链接通知
                        notificationUrlHolder = new NotificationUrlHolder();
                        convertView = View.inflate(context,
                                R.layout.item_notification_url, null);
                        notificationUrlHolder.contentLayout = (LinearLayout) convertView
                                .findViewById(R.id.notification_list);
                        notificationUrlHolder.unreadView = (ImageView) convertView
                                .findViewById(R.id.iv_unread);
                        notificationUrlHolder.fromView = (TextView) convertView
                                .findViewById(R.id.tv_from);
                        notificationUrlHolder.timeView = (TextView) convertView
                                .findViewById(R.id.tv_time);
                        notificationUrlHolder.revokeLayout = (LinearLayout) convertView
                                .findViewById(R.id.ll_revoke_message);
                        notificationUrlHolder.revokeText = (TextView) convertView
                                .findViewById(R.id.tv_revoke_message);
                        notificationUrlHolder.contentText = (TextView) convertView
                                .findViewById(R.id.tv_contentText);//通知的正标题
                        notificationUrlHolder.imageView = (ImageView) convertView
                                .findViewById(R.id.iv_img);//图片
                        notificationUrlHolder.shortTitleView = (TextView) convertView
                                .findViewById(R.id.tv_shortTitle);//副标题
                        convertView.setTag(notificationUrlHolder);
                        break;
                    default:
                        break;
                }
            } else {
                switch (type) {
                    case 0:
                        chatHolder = (ChatHolder) convertView.getTag();
                        break;
                    case 1:
                        notificationHolder = (NotificationHolder) convertView
                                .getTag();
                        break;
                    case 2:
                        examHolder = (ExamResultHolder) convertView.getTag();
                        break;
                    case 3:
                        notificationUrlHolder = (NotificationUrlHolder) convertView
                                .getTag();
                        break;
                    default:
                        break;
                }
            }

            switch (type) {
                case 0:
                    // Adds "老师" unless the name already ends with it, and shows "老师" alone when
                    // the name is null; for example "X" shows as "X老师".
                    if (messages.get(position).teacherName != null) {
                        if (messages.get(position).teacherName
                                .endsWith("老师")) {
                            chatHolder.teacherNameView
                                    .setText(messages.get(position).teacherName);
                        } else {
                            chatHolder.teacherNameView
                                    .setText(messages.get(position).teacherName
                                            + "老师");
                        }
                    } else {
                        chatHolder.teacherNameView.setText("老师");
                    }// 未读信息
                    // The badge shows the count only when it is above 0 and is hidden otherwise,
                    // including on recycled rows.
                    if (messages.get(position).notReadNum > 0) {
                        chatHolder.unreadView
                                .setText(messages.get(position).notReadNum + "");
                        chatHolder.unreadView.setVisibility(View.VISIBLE);
                    } else {
                        chatHolder.unreadView.setVisibility(View.GONE);
                    }
                    // isSignature 1 shows the sign label: unsigned reads "需签字", red when
                    // remindSignature is 2 and the normal button colour otherwise; signed reads
                    // "已签字" in the disabled colour.
                    if (messages.get(position).isSignature == 1) {
                        chatHolder.signView.setVisibility(View.VISIBLE);
                        if (messages.get(position).signtype == 0) {//是否签收
                            chatHolder.signView.setText("需签字");
                            if (messages.get(position).remindSignature == 2) {
                                chatHolder.signView
                                        .setBackgroundColor(getResources()
                                                .getColor(R.color.red_sign));
                            } else {
                                chatHolder.signView
                                        .setBackgroundColor(getResources()
                                                .getColor(
                                                        R.color.background_button_normal));
                            }
                        } else {
                            chatHolder.signView.setText("已签字");
                            chatHolder.signView.setBackgroundColor(getResources()
                                    .getColor(
                                            R.color.background_button_disabled));
                        }
                    } else {
                        chatHolder.signView.setVisibility(View.GONE);
                    }
                    // 1000L keeps the product in long arithmetic, since second counts multiplied
                    // by 1000 go past the int range.
                    chatHolder.timeView.setText(dateFormatter.formatTime(
                            messages.get(position).noteAddTime * 1000L,
                            "yyyy/MM/dd HH:mm"));
                    /******************* listener ***********************/
                    convertView.setOnClickListener(new MessageActionClickListener(
                            this, position));
                    break;
                case 1:
                    // 未读
                    if (messages.get(position).isRead == 1) {
                        notificationHolder.unreadView.setVisibility(View.GONE);
                    } else {
                        notificationHolder.unreadView
                                .setVisibility(View.VISIBLE);
                    }
                    // 签收
                    if (messages.get(position).isSignature == 0) {
                        notificationHolder.signView.setVisibility(View.GONE);
                    } else {
                        notificationHolder.signView.setVisibility(View.VISIBLE);
                        if (messages.get(position).signatureType == 0) {
                            notificationHolder.signView.setText("需签字");
                            if (messages.get(position).remindSignature == 2) {
                                notificationHolder.signView
                                        .setBackgroundColor(getResources()
                                                .getColor(R.color.red_sign));
                            } else {
                                notificationHolder.signView
                                        .setBackgroundColor(getResources()
                                                .getColor(
                                                        R.color.background_button_normal));
                            }
                        } else {
                            notificationHolder.signView.setText("已签字");
                            notificationHolder.signView.setBackgroundColor(getResources().getColor(
                                    R.color.background_button_disabled));
                        }
                    }
                    // 来自
                    if (messages.get(position).fromTeacher != null) {
                        if (messages.get(position).fromTeacher
                                .endsWith("老师")) {
                            notificationHolder.fromView.setText("来自："
                                    + messages.get(position).fromTeacher);
                        } else {
                            notificationHolder.fromView.setText("来自："
                                    + messages.get(position).fromTeacher + "老师");
                        }
                    } else {
                        notificationHolder.fromView.setText("来自：老师");
                    }
                    // 时间
                    notificationHolder.timeView.setText(dateFormatter.formatTime(
                            messages.get(position).noteAddTime * 1000L, "yyyy/MM/dd HH:mm"));
                    // 添加图片
                    if (messages.get(position).msgImgUrl != null
                            && messages.get(position).msgImgUrl.size() > 0) {
                        notificationHolder.pictureGrid
                                .setAdapter(new ImageGridAdapter(messages.get(
                                        position).msgImgUrl));
                        notificationHolder.pictureGrid.setVisibility(View.VISIBLE);
                    } else {
                        notificationHolder.pictureGrid.setVisibility(View.GONE);
                    }
                    // A revoked note, set by handleRevokePush, hides its body, shows a withdrawal
                    // line and disables the row; the line follows the same "老师" suffix rule as the
                    // sender label.
                    if (messages.get(position).revoke == 0) {
                        notificationHolder.contentLayout.setVisibility(View.VISIBLE);
                        notificationHolder.revokeLayout.setVisibility(View.GONE);
                        convertView.setEnabled(true);
                        convertView.setOnClickListener(new MessageDeleteClickListener(
                                this, position));
                    } else {
                        notificationHolder.contentLayout.setVisibility(View.GONE);
                        notificationHolder.revokeLayout.setVisibility(View.VISIBLE);
                        convertView.setEnabled(false);
                        if (messages.get(position).fromTeacher != null) {
                            if (messages.get(position).fromTeacher
                                    .endsWith("老师")) {

                                notificationHolder.revokeText
                                        .setText(messages.get(position).fromTeacher
                                                + "已撤回此消息");
                            } else {
                                notificationHolder.revokeText
                                        .setText(messages.get(position).fromTeacher
                                                + "老师已撤回此消息");
                            }
                        } else {
                            notificationHolder.revokeText.setText("老师已撤回此消息");
                        }
                    }
                    break;
                case 2:
                    // 未读
                    if (messages.get(position).isRead == 1) {
                        examHolder.thumbView.setVisibility(View.GONE);
                    } else {
                        examHolder.thumbView.setVisibility(View.VISIBLE);
                    }
                    // 签收
                    if (messages.get(position).isSignature == 0) {
                        examHolder.signView.setVisibility(View.GONE);
                    } else {
                        examHolder.signView.setVisibility(View.VISIBLE);
                        if (messages.get(position).signatureType == 0) {
                            examHolder.signView.setText("需签字");
                            if (messages.get(position).remindSignature == 2) {
                                examHolder.signView
                                        .setBackgroundColor(getResources()
                                                .getColor(R.color.red_sign));
                            } else {
                                examHolder.signView
                                        .setBackgroundColor(getResources()
                                                .getColor(
                                                        R.color.background_button_normal));
                            }
                        } else {
                            examHolder.signView.setText("已签字");
                            examHolder.signView.setBackgroundColor(getResources()
                                    .getColor(
                                            R.color.background_button_disabled));
                        }
                    }
                    // 来自
                    if (messages.get(position).fromTeacher != null) {
                        if (messages.get(position).fromTeacher.endsWith("老师")) {
                            examHolder.fromView.setText("来自："
                                    + messages.get(position).fromTeacher);
                        } else {
                            examHolder.fromView.setText("来自："
                                    + messages.get(position).fromTeacher + "老师");
                        }
                    } else {
                        examHolder.fromView.setText("来自：老师");
                    }
                    // 时间
                    examHolder.timeView.setText(dateFormatter.formatTime(
                            messages.get(position).noteAddTime * 1000L, "yyyy/MM/dd HH:mm"));
                    /******************* listener ***********************/
                    convertView.setOnClickListener(new MessageSecondActionClickListener(
                            this, position));
                    break;
                case 3:
                    // 未读
                    if (messages.get(position).isRead == 1) {
                        notificationUrlHolder.unreadView.setVisibility(View.GONE);
                    } else {
                        notificationUrlHolder.unreadView
                                .setVisibility(View.VISIBLE);
                    }
                    // 来自
                    if (messages.get(position).fromTeacher != null) {
                        if (messages.get(position).fromTeacher
                                .endsWith("老师")) {
                            notificationUrlHolder.fromView.setText("来自："
                                    + messages.get(position).fromTeacher);
                        } else {
                            notificationUrlHolder.fromView.setText("来自："
                                    + messages.get(position).fromTeacher + "老师");
                        }
                    } else {
                        notificationUrlHolder.fromView.setText("来自：老师");
                    }
                    // 时间
                    notificationUrlHolder.timeView
                            .setText(dateFormatter.formatTime(messages.get(position).noteAddTime * 1000L,
                                    "yyyy/MM/dd HH:mm"));
                    if (messages.get(position).revoke == 0) {
                        notificationUrlHolder.contentLayout
                                .setVisibility(View.VISIBLE);
                        notificationUrlHolder.revokeLayout
                                .setVisibility(View.GONE);
                    } else {
                        notificationUrlHolder.contentLayout
                                .setVisibility(View.GONE);
                        notificationUrlHolder.revokeLayout
                                .setVisibility(View.VISIBLE);
                        if (messages.get(position).fromTeacher != null) {
                            if (messages.get(position).fromTeacher
                                    .endsWith("老师")) {
                                notificationUrlHolder.revokeText
                                        .setText(messages.get(position).fromTeacher
                                                + "已撤回此消息");
                            } else {
                                notificationUrlHolder.revokeText
                                        .setText(messages.get(position).fromTeacher
                                                + "老师已撤回此消息");
                            }
                        } else {
                            notificationUrlHolder.revokeText.setText("老师已撤回此消息");
                        }
                    }
                    // 内容
                    if (messages.get(position).title != null
                            && !messages.get(position).title.equals("")
                            && !messages.get(position).title.equals(" ")) {
                        notificationUrlHolder.contentText
                                .setVisibility(View.VISIBLE);
                        notificationUrlHolder.contentText
                                .setText(messages.get(position).title);
                    } else {
                        notificationUrlHolder.contentText
                                .setVisibility(View.GONE);
                    }//图片
                    // Rows without an img URL get default_bg, which also replaces any image left
                    // on a recycled view.
                    if (messages.get(position).img != null
                            && !messages.get(position).img.equals("")) {
                        imageLoader.loadBigImage(messages.get(position).img,
                                notificationUrlHolder.imageView,
                                null);
                    } else {
                        notificationUrlHolder.imageView
                                .setImageResource(R.drawable.default_bg);
                    }
                    // The subtitle falls back to the title and then to empty text, set explicitly
                    // so a recycled row never keeps old text.
                    if (messages.get(position).shortTitle != null
                            && !messages.get(position).shortTitle.equals("")) {
                        notificationUrlHolder.shortTitleView
                                .setText(messages.get(position).shortTitle);
                    } else if (messages.get(position).title != null
                            && !messages.get(position).title.equals("")
                            && !messages.get(position).title.equals(" ")) {
                        notificationUrlHolder.shortTitleView
                                .setText(messages.get(position).title);
                    } else {
                        notificationUrlHolder.shortTitleView.setText("");
                    }
                    /******************* listener ***********************/
                    notificationUrlHolder.contentLayout
                            .setOnClickListener(new MessageUrlClickListener(
                                    this, position));
                    break;
                default:
                    break;
            }

            return convertView;
        }

        class ChatHolder {
            TextView teacherNameView;
            TextView timeView;
            TextView unreadView;
            TextView signView;
        }

        class NotificationHolder {
            LinearLayout contentLayout;
            ImageView unreadView;
            TextView fromView;
            TextView timeView;
            TextView signView;
            TouchInterceptGridView pictureGrid;
            LinearLayout revokeLayout;
            TextView revokeText;
        }

        class ExamResultHolder {
            ImageView thumbView;
            TextView fromView;
            TextView timeView;
            TextView signView;
        }

        class NotificationUrlHolder {
            LinearLayout contentLayout;
            ImageView unreadView;
            TextView fromView;
            TextView timeView;
            ImageView imageView;
            TextView contentText;
            TextView shortTitleView;
            LinearLayout revokeLayout;
            TextView revokeText;
        }
    }

    /**
     * Shows up to three thumbnails of a notification as square cells of equal size.
     */
    public class ImageGridAdapter extends BaseAdapter {
        private ArrayList<ImageFile> images;
        private int itemSize;

        public ImageGridAdapter(ArrayList<ImageFile> images) {
            this.images = images;
            int width = getWindowManager().getDefaultDisplay().getWidth();
            // Cell size is (screen width − 46dp in pixels) / 3; for example a width of 1080 with
            // 138 px for the 46dp margin gives 314 px per cell.
            itemSize = (width - displayUtil.dpToPx(context, 46.0F)) / 3;
        }

        @Override
        public int getCount() {
            // 最多显示3张
            int count = 0;
            // Caps the grid at three cells: five images show 3, two show 2, and null or empty
            // shows 0.
            if (null != images && images.size() > 0) {
                if (images.size() <= 3) {
                    count = images.size();
                } else {
                    count = 3;
                }
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return images != null && images.get(position) != null ? images
                    .get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageHolder holder;
            if (convertView == null) {
                holder = new ImageHolder();
                convertView = View.inflate(context, R.layout.item_img, null);
                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.iv_item);
                convertView.setTag(holder);
            } else {
                holder = (ImageHolder) convertView.getTag();
            }
            // Every cell gets fixed square layout params and center crop, so pictures of any shape
            // fill the same square.
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    itemSize, itemSize);
            holder.imageView.setLayoutParams(lp);
            // Only the small URL is loaded; null entries skip loading.
            if (null != images && images.get(position) != null
                    && !images.get(position).equals("")) {
                imageLoader.loadImage(images.get(position).smallUrl,
                        holder.imageView);
            }
            return convertView;
        }

        public class ImageHolder {
            ImageView imageView;
        }
    }

    /**************************************************
     * implements
     **************************************************/

    @Override
    public void registerReceivers() {
        // Listens for chat, notification, silent-message, replay and sign-reminder broadcasts,
        // with the app's category, through the one receiver built with this activity.
        IntentFilter messageFilter = new IntentFilter();
        messageFilter.addAction("com.jalvitro.parent.action.chat_received");
        messageFilter
                .addAction("com.jalvitro.parent.action.notification_received");
        messageFilter
                .addAction("com.jalvitro.parent.action.silence _message");
        messageFilter.addAction("com.jalvitro.parent.action.replayable");
        messageFilter.addAction("com.jalvitro.parent.action.remind_sign");
        messageFilter.addCategory("com.jalvitro.parent");
        // Priority only matters for ordered broadcasts, where higher values are delivered first.
        messageFilter.setPriority(10);
        registerReceiver(messageReceiver, messageFilter);
        super.registerReceivers();
    }

    @Override
    public void unregisterReceivers() {
        // Paired with registerReceivers; the base class's receivers are removed after this one.
        unregisterReceiver(messageReceiver);
        super.unregisterReceivers();
    }

    @Override
    public void onRefresh() {
        // Reloads the first page from the server when online, and closes the pull header, stamped
        // with the current time.
        if (NetworkChecker.isNetworkAvailable(getApplicationContext())) {
            requestMessages(true, 0);
        }
        listView.onRefreshComplete(new Date());
    }

    @Override
    public void onLoadMore() {
        // Paging only runs while hasMore is set and at least one row exists; otherwise the footer
        // is closed at once so it does not stay open.
        if (hasMore && messages != null && messages.size() > 0) {
            if (NetworkChecker.isNetworkAvailable(getApplicationContext())) {
                // Online, the add time of the last row in list order becomes the server's start
                // time for the next page.
                requestMessages(false, messages.get(messages.size() - 1).noteAddTime);
            } else {
                // Offline, lastNoteAddTime is used once a database page has set it; before that
                // (for example after an online first load) the last row's add time is used
                // instead.
                if (lastNoteAddTime == 0) {
                    loadMessages(messages.get(messages.size() - 1).noteAddTime);
                } else {
                    loadMessages(lastNoteAddTime);
                }
            }
        } else {
            listView.onLoadMoreComplete();
        }
    }

    /**************************************************
     * remote request
     **************************************************/

    final void markNoteReadRemote(int senderId, String sessionKey,
                                  ClassMessageMix note, int childId) {
        // Reports the note as read for this child; ReadMessageCallback gets the sender id, the
        // note and the child id.
        new ReadStatusApi(context).markRead(senderId, sessionKey, childId, note.noteId,
                new ReadMessageCallback(this, senderId, note, childId));
    }

    /**************************************************
     * activity lifecycle
     **************************************************/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 5 is class details: any result other than RESULT_OK broadcasts exit_class with the
        // child id and closes this screen as well.
        if (requestCode == 5) {//从详情页退出
            if (resultCode != RESULT_OK) {
                Intent intent = new Intent();
                intent.putExtra("sId", childId);
                intent.setAction("com.jalvitro.parent.action.exit_class");//退出班级
                sendBroadcast(intent);
                finish();
            }
        } else if (requestCode == 9) {
            // Code 9 returns a note id as the result code; matching rows that need a signature and
            // are still unsigned re-read their sign status from the database.
            if (resultCode > 0) {
                for (int i = 0; i < messages.size(); i++) {
                    if (messages.get(i).noteId == resultCode//是否已签收
                            && messages.get(i).isSignature == 1
                            && messages.get(i).signatureType == 0) {
                        messages.get(i).signatureType = new NotificationDao(
                                context).getSignStatus(parentId, resultCode, childId);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (requestCode == 11) {
            // Code 11 returns a teacher id as the result code; that teacher's chat row is removed
            // and rebuilt from the newest stored chat, reusing the old row's teacher name, then
            // the list is sorted again.
            if (resultCode > 0) {
                for (int i = 0; i < messages.size(); i++) {
                    if (messages.get(i).objType == 0
                            && messages.get(i).teacherId == resultCode) {
                        String teacherName = messages.get(i).teacherName;
                        messages.remove(i);
                        PrivateChatDao privateChatDao = new PrivateChatDao(
                                getApplicationContext());
                        PrivateChat newChat = privateChatDao.queryLastPrivateChat(parentId,
                                childId, classInfo.classId, resultCode);
                        // When the database has no chat for the teacher, the row stays removed and
                        // only the adapter is refreshed.
                        if (newChat != null) {
                            newChat.objType = 0;
                            newChat.teacherId = resultCode;
                            newChat.teacherName = teacherName;
                            newChat.signtype = newChat.signType;
                            messages.add(newChat);
                            Collections.sort(messages,
                                    new ClassMessageMixTimeComparator());
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        // The base handler runs after every case here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        // Starts the analytics page timer under "ClassActivity"; onPagePause ends it with the same
        // name.
        MobclickAgent.onPageStart("ClassActivity");
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
        MobclickAgent.onPageEnd("ClassActivity");
    }

    @Override
    public void onClick(View v) {
        // The back area closes the screen, and the header action (only clickable for classType
        // "1") opens class details.
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_title_right:
                openChildDetail();
                break;
        }
    }

}
