/*
 * Handles the server reply to a private chat history request and merges it into the open chat
 * screen. A successful reply with at least one message first adjusts the badge count and sorts the
 * batch. It then puts the batch in front of, or in place of, the messages already held and picks
 * readNoteId from the unread teacher messages. Finally it stores new entries with their images and
 * audio locally, refreshes the adapter and may scroll to the bottom. Errors and exceptions are
 * only logged, every reply ends with onRefreshComplete, and onFinish reloads local messages.
 */
package com.jalvitro.parent.activity;

import android.os.Handler;

import com.google.gson.Gson;
import com.jalvitro.parent.api.AppErrorLogApi;
import com.jalvitro.parent.api.CommentUserRequest;
import com.jalvitro.parent.bean.PrivateChat;
import com.jalvitro.parent.db.ClassDao;
import com.jalvitro.parent.db.PrivateChatAudioDao;
import com.jalvitro.parent.db.PrivateChatDao;
import com.jalvitro.parent.db.PrivateChatImageDao;
import com.jalvitro.parent.util.BadgeHelper;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.PrivateChatComparator;
import com.jalvitro.parent.util.ResponseErrorUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

class ChatHistoryLoader implements CommentUserRequest.CommentUserCallback {
    final PrivateChatActivity activity;
    private final boolean clear;
    private final int teacherId;
    private final int scrollMode;
    
    /**
     * When clear is set, the held messages are replaced instead of added to. teacherId is stored
     * with each inserted chat, and a scrollMode of 0 requests a scroll to the bottom after the
     * update.
     */
    ChatHistoryLoader(final PrivateChatActivity activity, final boolean clear, final int teacherId, final int scrollMode) {
        super();
        this.activity = activity;
        this.clear = clear;
        this.teacherId = teacherId;
        this.scrollMode = scrollMode;
    }
    
    @Override
    public void onFinish() {
        // When messages are already held, local loading starts from the noteAddTime of the entry
        // at index 0; an empty or null list starts from 0.
        if (this.activity.chatMessages != null && this.activity.chatMessages.size() > 0) {
            this.activity.loadLocalMessages(this.activity.chatMessages.get(0).noteAddTime, 1);
        }
        else {
            this.activity.loadLocalMessages(0, 1);
        }
    }
    
    @Override
    public void onFailure() {
    }
    
    @Override
    public void onResponse(final String s) {
        try {
            int i = 0;
            final JSONObject jsonObject = new JSONObject(s);
            // Only a responseStatu of 0 counts as success. A missing field also reads as 0 through
            // optInt.
            if (jsonObject.optInt("responseStatu") == 0) {
                this.activity.knowText = jsonObject.optString("responseMsg");
                final JSONArray array = jsonObject.optJSONArray("responseData");
                // A missing responseData array leaves array null and throws here, which ends in
                // the catch block below.
                final ArrayList<PrivateChat> list = new Gson().fromJson(array.toString(), new ChatListTypeToken(this).getType());
                // An empty or null list changes nothing on screen; control falls through to the
                // finally block.
                if (list != null && list.size() > 0) {
                    // The badge is adjusted only when this chat had unread messages, and it is set
                    // to the class total minus this chat's count. Example: a class total of 7 with
                    // notReadNum 3 stores 4.
                    if (this.activity.classMessage.notReadNum > 0) {
                        final int unreadCount = new ClassDao(this.activity.context).getClassUnreadCount(this.activity.schoolId, this.activity.studentId, this.activity.classId);
                        if (unreadCount > 0) {
                            BadgeHelper.updateUnreadCount(this.activity.context, this.activity.classId, this.activity.studentId, unreadCount - this.activity.classMessage.notReadNum);
                        }
                    }
                    // The batch is ordered by PrivateChatComparator before it is added, so it
                    // enters the list in that order.
                    Collections.sort(list, new PrivateChatComparator());
                    // When clear is set, the previously held messages are dropped and the list
                    // holds only this batch.
                    if (this.clear) {
                        this.activity.chatMessages.clear();
                    }
                    // Adding at index 0 puts the batch ahead of any messages still held.
                    this.activity.chatMessages.addAll(0, list);
                    // find the newest teacher message among the unread ones
                    if (this.activity.unreadCount > 0) {
                        // Both loops scan backwards from the end of the list and stop at the first
                        // entry whose from field contains the fixed marker string. This first loop
                        // looks only at the last unreadCount entries. Example: 10 messages with
                        // unreadCount 3 check indices 9, 8 and 7.
                        if (this.activity.unreadCount < this.activity.chatMessages.size()) {
                            for (int n = 0; n < this.activity.unreadCount; n++) {
                                if (this.activity.chatMessages.get(this.activity.chatMessages.size() - 1 - n).from.contains("\u6559\u5e08")) {
                                    this.activity.readNoteId = this.activity.chatMessages.get(this.activity.chatMessages.size() - 1 - n).noteId;
                                    // unreadCount is zeroed only on a match; with no match it
                                    // keeps its value for the next reply.
                                    this.activity.unreadCount = 0;
                                    break;
                                }
                            }
                        }
                        else {
                            // When unreadCount is at least the list size, the whole list is
                            // scanned instead, so the index never goes below 0.
                            for (int n = 0; n < this.activity.chatMessages.size(); n++) {
                                if (this.activity.chatMessages.get(this.activity.chatMessages.size() - 1 - n).from.contains("\u6559\u5e08")) {
                                    this.activity.readNoteId = this.activity.chatMessages.get(this.activity.chatMessages.size() - 1 - n).noteId;
                                    this.activity.unreadCount = 0;
                                    break;
                                }
                            }
                        }
                    }
                    final PrivateChatDao privateChatDao = new PrivateChatDao(this.activity.getApplicationContext());
                    for (; i < list.size(); i++) {
                        // Entries whose isNew is "1" are skipped entirely: they are neither stored
                        // nor marked read here.
                        if (!list.get(i).isNew.equals("1")) {
                            // A chat not yet stored is inserted. Only a successful insert stores
                            // its images and audio and marks it read; a failed insert leaves it
                            // unmarked.
                            if (!privateChatDao.hasPrivateChat(this.activity.schoolId, list.get(i).noteId, list.get(i).studentId)) {
                                if (privateChatDao.insertPrivateChat(this.activity.schoolId, this.teacherId, list.get(i))) {
                                    new PrivateChatImageDao(this.activity.getApplicationContext()).insertImages(this.activity.schoolId, list.get(i).noteImgUrl, list.get(i).noteId, this.activity.studentId);
                                    new PrivateChatAudioDao(this.activity.getApplicationContext()).insertAudios(this.activity.schoolId, list.get(i).noteAudioUrl, list.get(i).noteId, this.activity.studentId);
                                    this.activity.markNoteRead(list.get(i));
                                }
                            }
                            else {
                                // A chat already stored locally is only marked read.
                                this.activity.markNoteRead(list.get(i));
                            }
                        }
                    }
                    this.activity.chatAdapter.notifyDataSetChanged();
                    // With scrollMode 0, the scroll is posted 50 ms later on a new Handler, after
                    // the adapter change above, instead of the last row being selected at once.
                    if (this.scrollMode == 0) {
                        new Handler().postDelayed(new ScrollToBottomTask(this), 50L);
                    }
                    // A handled batch returns here; the finally block still runs.
                    return;
                }
            }
            else {
                // A non-zero status is only logged with the message ResponseErrorUtil extracts;
                // the list and adapter are left untouched.
                final String errorMessage = ResponseErrorUtil.getErrorMessage(jsonObject);
                LogUtil.logError(this.getClass(), "\u83b7\u53d6\u804a\u5929\u8bb0\u5f55-\u5931\u8d25\uff1a" + errorMessage);
            }
        }
        catch (Exception ex) {
            // Any exception, including a failure to parse s, is logged locally and also sent
            // through AppErrorLogApi together with the device info.
            LogUtil.logError(this.getClass(), "\u83b7\u53d6\u804a\u5929\u8bb0\u5f55-\u5f02\u5e38\uff1a" + ex.getMessage());
            if (ex != null) {
                new AppErrorLogApi(this.activity.getApplicationContext()).logError(this.getClass().getName(), "getMessage(final int startTime, final int teacherId, final boolean clear)", ex.getMessage(), this.activity.androidUtil.getDeviceInfo(this.activity.context), "P0902\uff1a\u5bb6\u957f\u83b7\u53d6\u79c1\u4fe1\u804a\u5929");
            }
            return;
        }
        finally {
            // This runs on every path, the early returns included, so onRefreshComplete is called
            // once per reply whatever the outcome.
            this.activity.onRefreshComplete();
        }
    }
} // end class ChatHistoryLoader
