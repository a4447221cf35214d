/*
 * Shows the private-message threads between one student's guardian and the teachers of one class,
 * as a pull-to-refresh list. initView reads the user id and token from preferences. loadIntentData
 * then takes the student id and ClassInfo from the launching intent, loads the class teachers and
 * calls loadMessages, which replaces the messages list with the server's answer. The adapter, the
 * broadcast receiver and onActivityResult all share the messages list; each edits rows in place
 * and calls notifyDataSetChanged where the view must change. Tapping a row opens
 * PrivateChatActivity with request code 11, and the result it returns moves that teacher's row to
 * the top.
 */
package com.jalvitro.parent.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvitro.parent.R;
import com.jalvitro.parent.bean.ClassInfo;
import com.jalvitro.parent.bean.ClassMessageMix;
import com.jalvitro.parent.bean.PrivateChat;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.db.ClassDao;
import com.jalvitro.parent.db.PrivateChatAuxiliaryDao;
import com.jalvitro.parent.db.PrivateChatDao;
import com.jalvitro.parent.db.TeacherDao;
import com.jalvitro.parent.format.TextFormatter;
import com.jalvitro.parent.task.NetworkChecker;
import com.jalvitro.parent.request.ClassMessageRequest;
import com.jalvitro.parent.request.StatisticsReporter;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.DateUtils;
import com.jalvitro.parent.util.ImageCompressor;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.PullRefreshListView;
import com.jalvitro.parent.util.ResourceDownloader;
import com.jalvitro.parent.util.ToastManager;
import com.jalvitro.parent.api.ApiClient;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateChatLlistActivity extends BaseActivity implements View.OnClickListener, PullRefreshListView.PullRefreshListener {
    /**
     * Read from preferences in initView; the replayable push is matched against it and it is sent
     * with every list request.
     */
    private int userId;
    private String token;
    /**
     * Avatar edge in pixels from 50dp; loadHeader scales every downloaded avatar to a square of
     * this size.
     */
    private int avatarSize;
    private PullRefreshListView listView;
    private ChatListAdapter adapter;
    /**
     * Set from the "sId" extra, and 0 when that extra is absent; pushes and chat results are
     * matched against it together with the class id.
     */
    private int studentId;
    private AndroidUtil imageHelper = new AndroidUtil();
    private DateUtils timeFormatter = new DateUtils();
    private ImageCompressor imageUtil = new ImageCompressor();
    /**
     * Corner radius in pixels from 5dp, applied to avatars after scaling.
     */
    private int cornerRadius = 0;
    /**
     * Rows of the list, with teacher threads marked by objType 0. loadMessages swaps in a new list
     * object, so code must read this field each time rather than keep a reference to an old list.
     */
    private ArrayList<ClassMessageMix> messages = new ArrayList();
    /**
     * Comes from the "cla" extra; its classId scopes every query and push check, and
     * loadIntentData fills its classTeacher.
     */
    private ClassInfo classInfo;

    /**
     * Registered with priority 10 in registerReceivers and removed in onPageDestroy; every branch
     * reads and edits the shared messages list.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                if ("com.jalvitro.parent.action.chat_received".equals(action)) {
                    // Only a message for this student and class is consumed here.
                    if (intent.getIntExtra("studentId", 0) == studentId && intent.getIntExtra("classId", 0) == classInfo.classId) {
                        // setResultCode and abortBroadcast act on an ordered broadcast: they stop
                        // delivery to lower-priority receivers for a chat this screen is showing,
                        // and the list is then reloaded from the server.
                        setResultCode(0);
                        abortBroadcast();
                        loadMessages();
                    }
                } else if ("com.jalvitro.parent.action.silence _message".equals(action)) {
                    try {
                        JSONObject tmp = new JSONObject(intent.getStringExtra("json"));
                        int messageState = tmp.optInt("messageState");
                        // Only messageState 9 is passed on; markSigned then filters further by
                        // type, student and class.
                        if (messageState == 9) {
                            markSigned(getApplicationContext(), tmp);
                        }
                    } catch (JSONException e) {
                        LogUtil.error(getClass(), "接收到推送（通知）信息-异常：" + e.getMessage());
                    }
                } else if ("com.jalvitro.parent.action.remind_sign".equals(action)) {
                    try {
                        JSONObject tmp = new JSONObject(intent.getStringExtra("json"));
                        // Only the first row with the pushed noteId is updated; getView reads its
                        // remindSignature, where 2 turns the unsigned badge to the alert colour.
                        if (tmp.optInt("studentId") == studentId && tmp.optInt("classId") == classInfo.classId) {
                            for (int i = 0; i < messages.size(); i++) {
                                if (messages.get(i).noteId == tmp.optInt("noteId")) {
                                    messages.get(i).remindSignature = tmp.optInt("signatureType");
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.error(getClass(), "接收到推送（签字提醒）信息-异常：" + e.getMessage());
                    }
                } else if ("com.jalvitro.parent.action.replayable".equals(action)) {
                    try {
                        JSONObject tmp = new JSONObject(intent.getStringExtra("json"));
                        // Matched on user, student and class together; only the first teacher row
                        // with the pushed teacherId gets the new isReply, and this branch does not
                        // notify the adapter.
                        if (tmp.optInt("userId") == userId && tmp.optInt("studentId") == studentId && tmp.optInt("classId") == classInfo.classId) {
                            for (int i = 0; i < messages.size(); i++) {
                                if (messages.get(i).objType == 0 && messages.get(i).teacherId == tmp.optInt("teacherId")) {
                                    messages.get(i).isReply = tmp.optInt("isReply");
                                    break;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        LogUtil.error(getClass(), "接收到推送（回复）信息-异常：" + e.getMessage());
                    }
                }
            }
        }
    };

    @Override
    public void initView() {
        // listView and adapter are created before loadIntentData runs, because loadMessages and
        // its callback use both.
        super.initView();
        setContentView(R.layout.activity_private_chat_list);
        userId = ConfigPrefs.getInt(context, PrefKeys.USER_ID, 0);
        token = ConfigPrefs.getString(context, PrefKeys.TOKEN, "");
        findViewById(R.id.ll_back).setOnClickListener(this);
        listView = (PullRefreshListView) findViewById(R.id.lv_message);
        adapter = new ChatListAdapter();
        listView.setAdapter(adapter);
        listView.setPullRefreshListener(this);
        listView.setCanRefresh(true);
        // Only pull-to-refresh is enabled, which is why onLoadMore has no body.
        listView.setCanLoadMore(false);

        avatarSize = imageHelper.dip2px(getApplicationContext(), 50.0F);
        cornerRadius = imageHelper.dip2px(getApplicationContext(), 5.0F);
        loadIntentData();
    }

    @Override
    public void onPageDestroy() {
        try {
            // unregisterReceiver throws if the receiver is not registered; the exception is
            // swallowed so super.onPageDestroy still runs.
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        super.onPageDestroy();
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        // Paired with onPageEnd in onPagePause under the same page name, so the two calls bracket
        // each visit.
        MobclickAgent.onPageStart("Teacher's Private Letter List Page");
    }

    @Override
    public void trackPage(Context cx) {
        new StatisticsReporter().reportPage(cx, "Teacher's Private Letter List Page");
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
        MobclickAgent.onPageEnd("Teacher's Private Letter List Page");
    }

    @Override
    public void registerReceivers() {
        // Priority 10 puts this receiver ahead of lower-priority receivers of the same ordered
        // broadcast, which is what lets the chat_received branch abort delivery.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalvitro.parent.action.chat_received");
        intentFilter.addAction("com.jalvitro.parent.action.silence _message");
        intentFilter.addAction("com.jalvitro.parent.action.replayable");
        intentFilter.addAction("com.jalvitro.parent.action.remind_sign");
        intentFilter.addCategory("com.jalvitro.parent");
        intentFilter.setPriority(10);
        registerReceiver(receiver, intentFilter);
        super.registerReceivers();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 11 comes from openChat, and a positive resultCode is read as the id of the
        // teacher whose thread was open. Example: for teacher 7 at index 3, the row's time and
        // signature state are refreshed from the latest stored chat. The row then moves to index 0
        // and rows 0 to 2 shift to 1 to 3. The loop goes on from index 4, past rows already
        // checked.
        if (requestCode == 11 && resultCode > 0) {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).objType == 0 && messages.get(i).teacherId == resultCode) {
                    PrivateChatDao chatDao = new PrivateChatDao(getApplicationContext());
                    ClassMessageMix nm = chatDao.queryLastPrivateChat(userId, studentId, classInfo.classId, resultCode);
                    if (nm != null) {
                        messages.get(i).noteAddTime = nm.noteAddTime;
                        messages.get(i).isSignature = nm.isSignature;
                        messages.get(i).signtype = nm.signtype;
                        // Removing the row and inserting it at 0 moves it to the top without
                        // duplicating it.
                        messages.add(0, messages.remove(i));
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back: {
                finish();
                break;
            }
        }
    }

    /**
     * Runs once from initView. With a ClassInfo it sets the title, shows the unread badge and
     * fills classTeacher before the list is requested.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            studentId = intent.getIntExtra("sId", 0);
            classInfo = (ClassInfo) intent.getSerializableExtra("cla");
            if (classInfo != null) {
                TextView tv_title = (TextView) findViewById(R.id.tv_title);
                tv_title.setText(classInfo.className);

                ClassDao classDao = new ClassDao(context);
                int messageTotals = classDao.getTotalUnreadCount(userId);
                // The badge stays hidden for 0 unread; for example, 3 unread shows as （3）.
                if (messageTotals > 0) {
                    TextView tv_message = (TextView) findViewById(R.id.tv_message);
                    tv_message.setVisibility(View.VISIBLE);
                    tv_message.setText("（" + messageTotals + "）");
                }
                TeacherDao relationDao = new TeacherDao(context);
                classInfo.classTeacher = relationDao.getTeachers(userId, studentId, classInfo.classId);
            }
            loadMessages();
        }
    }

    // 为每位班级老师添加一条记录，优先使用本地保存的最新消息
    private void addTeacherItems(int applyTime) {
        // With applyTime 0, one row is appended per class teacher. Each row is the latest locally
        // stored chat with that teacher, or an empty PrivateChat when none is stored, stamped with
        // objType 0 and the teacher's id and name. Rows are added after any existing ones, not in
        // place of them.
        if (applyTime == 0) {
            PrivateChatDao chatDao = new PrivateChatDao(getApplicationContext());
            for (int i = 0; i < classInfo.classTeacher.size(); i++) {
                ClassMessageMix mix = chatDao.queryLastPrivateChat(userId, studentId, classInfo.classId, classInfo.classTeacher.get(i).teacherId);
                if (mix == null) {
                    mix = new PrivateChat();
                }
                mix.objType = 0;
                mix.teacherId = classInfo.classTeacher.get(i).teacherId;
                mix.teacherName = classInfo.classTeacher.get(i).teacherName;
                messages.add(mix);
            }
        }
        // The adapter is notified only when the list holds at least one row.
        if (messages != null && messages.size() > 0) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests the list for this class and student, passing the current time in whole seconds and
     * the app version. On a success status the parsed array replaces messages and the list
     * redraws; a parse failure is only logged. The finally block ends the refresh animation
     * whatever the response held.
     */
    private void loadMessages() {
        new ClassMessageRequest(context).getChatList(userId, token, classInfo.classId, studentId, (int) (System.currentTimeMillis() / 1000), imageHelper.getAppVersion(context), new ClassMessageRequest.RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError() {
                ToastManager.getInstance().showShortToast(context, getResources().getString(R.string.no_network));
            }

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject tmp = new JSONObject(data);
                    if (tmp.optInt("responseStatus") == ApiClient.ERRORCODE_SUCCESS) {
                        Gson gson = new Gson();
                        messages = gson.fromJson(tmp.optJSONArray("responseData").toString(), new TypeToken<ArrayList<ClassMessageMix>>() {
                        }.getType());
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    LogUtil.error(getClass(), "获取私信列表-异常：" + e.getMessage());
                } finally {
                    listView.onRefreshComplete(new Date());
                }
            }
        });
    }

    /**
     * The ImageView is tagged with the URL before the download starts. Because list rows are
     * recycled, the callback sets the bitmap only while the tag still holds this URL, so a late
     * download cannot paint a row that now shows another teacher.
     */
    private void loadHeader(final String url, final ImageView header) {
        header.setTag(url);
        ResourceDownloader downloader = new ResourceDownloader(); // 加载头像
        downloader.download(url, new ResourceDownloader.DownloadCallback() {
            @Override
            public void onDownloaded(String path, boolean canceled) {
                Bitmap photo = BitmapFactory.decodeFile(path);
                // Scaled to an avatarSize square first, then given rounded corners with
                // cornerRadius.
                photo = imageHelper.roundCorners(imageUtil.scaleBitmap(photo, avatarSize, avatarSize), cornerRadius);
                if (url.equals(header.getTag())) {
                    header.setImageBitmap(photo);
                }
            }
        });
    }

    /**
     * Handles type 1 pushes whose commentInfo matches this student and class, treating commentId
     * as the note id. Each teacher row with that noteId still at signtype 0 is marked signed. A
     * message_sing broadcast carries the noteId, and the row and the stored chat get sign status
     * 1. An auxiliary record is written from student name, guardian status and the signed text.
     * The signtype 0 check keeps a repeated push from doing this twice, and since the loop never
     * breaks, every matching row is handled.
     */
    private void markSigned(Context context, JSONObject tmp) {
        int objectType = tmp.optInt("type");
        if (objectType == 1) {
            JSONObject commentInfo = tmp.optJSONObject("commentInfo");
            if (commentInfo != null) {
                int messageStudentId = commentInfo.optInt("studentId");
                int messageClassId = commentInfo.optInt("classId");
                if (studentId == messageStudentId && classInfo.classId == messageClassId) {
                    int noteId = commentInfo.optInt("commentId");
                    for (int i = 0; i < messages.size(); i++) {
                        if (messages.get(i).objType == 0 && messages.get(i).noteId == noteId && messages.get(i).signtype == 0) {
                            Intent sig = new Intent("com.jalvitro.parent.action.message_sing");
                            sig.putExtra("noteId", noteId);
                            context.sendBroadcast(sig);
                            messages.get(i).signtype = 1;
                            adapter.notifyDataSetChanged();
                            ContentValues values = new ContentValues();
                            values.put("sign_status", Integer.valueOf(1));
                            PrivateChatDao chatDao = new PrivateChatDao(context);
                            chatDao.updatePrivateChat(userId, noteId, messageStudentId, values);
                            PrivateChatAuxiliaryDao notifier = new PrivateChatAuxiliaryDao(getApplicationContext());
                            notifier.insertAuxiliary(userId, messageStudentId, noteId, commentInfo.optString("studentName") +
                                    commentInfo.optString("guardianStatu") + getResources().getString(R.string.has_signed));
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes the student, the row, its unread count and the class id, starting with code 11 so
     * onActivityResult can refresh the row. The count is zeroed only after it is put in the
     * intent, so the chat screen gets the old number while the badge here hides.
     */
    private void openChat(ClassMessageMix mess) {
        Intent intent = new Intent(PrivateChatLlistActivity.this, PrivateChatActivity.class);
        intent.putExtra("sId", studentId);
        intent.putExtra("mess", mess);
        intent.putExtra("unread", mess.notReadNum);
        intent.putExtra("cId", classInfo.classId);
        startActivityForResult(intent, 11);
        mess.notReadNum = 0;
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the messages field on every call, so a list swapped in by loadMessages appears after
     * notifyDataSetChanged; a null list counts as empty.
     */
    private class ChatListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (messages != null) return messages.size();
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (messages != null) return messages.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each row view is inflated once and its children are cached in a ViewHolder on the
            // tag; recycled views reuse them, so every field below must be set on each bind.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_chat_copy, null);
                holder.avatar = (ImageView) convertView.findViewById(R.id.item_chat_iv_header);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_teacher_name);
                holder.unreadView = (TextView) convertView.findViewById(R.id.item_chat_tv_unread);
                holder.signView = (TextView) convertView.findViewById(R.id.tv_sign);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A row without an avatar URL clears the tag, so a download still pending for this
            // recycled view fails the tag check in loadHeader and cannot replace the default
            // image.
            if (messages.get(position).headImgHttp != null && !messages.get(position).headImgHttp.trim().equals("")) {
                loadHeader(messages.get(position).headImgHttp, holder.avatar);
            } else {
                holder.avatar.setTag(null);
                holder.avatar.setImageResource(R.drawable.icon_student_header_home_default);
            }
            if (messages.get(position).teacherName != null) {
                holder.nameView.setText(TextFormatter.format(context, messages.get(position).teacherName));
            } else {
                holder.nameView.setText("");
            }
            if (messages.get(position).notReadNum > 0) {
                holder.unreadView.setText("" + messages.get(position).notReadNum);
                holder.unreadView.setVisibility(View.VISIBLE);
            } else {
                holder.unreadView.setVisibility(View.GONE);
            }
            // The badge shows only when isSignature is 1. A signtype of 0 means unsigned, and
            // remindSignature 2 switches it to the alert colour; any other signtype shows the
            // signed text on the disabled colour.
            if (messages.get(position).isSignature == 1) {
                holder.signView.setVisibility(View.VISIBLE);
                if (messages.get(position).signtype == 0) {// 未签收
                    holder.signView.setText(getResources().getString(R.string.unsigned));
                    if (messages.get(position).remindSignature == 2) {
                        holder.signView.setBackgroundColor(getResources().getColor(R.color.color_f74c31));
                    } else {
                        holder.signView.setBackgroundColor(getResources().getColor(R.color.background_button_normal));
                    }
                } else {// 已签收
                    holder.signView.setText(getResources().getString(R.string.has_signed));
                    holder.signView.setBackgroundColor(getResources().getColor(R.color.background_button_disabled));
                }
            } else {
                holder.signView.setVisibility(View.GONE);
            }
            // noteAddTime is in seconds and is widened to long before multiplying, since
            // 1,600,000,000 times 1000 overflows an int but fits a long; a value of 0 or below
            // leaves the time blank.
            if (messages.get(position).noteAddTime > 0) {
                holder.timeView.setText(timeFormatter.formatTime(((long) messages.get(position).noteAddTime) * 1000, "yyyy/MM/dd HH:mm"));
            } else {
                holder.timeView.setText("");
            }

            // A fresh listener is set on each bind so a recycled view opens the row at its current
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openChat(messages.get(position));
                }
            });

            return convertView;
        }

        class ViewHolder {
            ImageView avatar;
            TextView nameView;
            TextView timeView;
            TextView unreadView;
            TextView signView;
        }
    }

    /**
     * Without a network it shows the toast and ends the refresh itself, since no request will
     * reach onRefreshComplete.
     */
    @Override
    public void onRefresh() {
        if (NetworkChecker.isNetworkAvailable(getApplicationContext()))
            loadMessages();
        else {
            ToastManager.getInstance().showShortToast(context, getResources().getString(R.string.no_network));
            listView.onRefreshComplete(new Date());
        }
    }

    @Override
    public void onLoadMore() {

    }
}
