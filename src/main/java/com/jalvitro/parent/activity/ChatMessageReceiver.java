/*
 * Reacts to four app broadcasts while the private chat screen is open. A received chat or a
 * parent's sent message for this screen's student and class triggers a reload and sets
 * hasSentMessage. A message_sing broadcast sets signType on a matching held message. A replayable
 * broadcast carrying JSON updates classMessage.isReply and the send button background. Other
 * actions, and intents without an action, are ignored.
 */
package com.jalvitro.parent.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvitro.parent.R;
import com.jalvitro.parent.api.AppErrorLogApi;
import com.jalvitro.parent.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

class ChatMessageReceiver extends BroadcastReceiver {
    final PrivateChatActivity activity;
    
    ChatMessageReceiver(final PrivateChatActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent != null && intent.getAction() != null) {
            final String action = intent.getAction();
            if ("com.jalvitro.parent.action.chat_received".equals(action)) {
                // Only a message for this student and class is consumed; any other goes on to the
                // lower-priority receivers and the sender's unread count.
                if (intent.getIntExtra("studentId", 0) == this.activity.studentId && intent.getIntExtra("classId", 0) == this.activity.classId) {
                    // Setting result code 0 and calling abortBroadcast stop the ordered broadcast
                    // at this receiver.
                    this.setResultCode(0);
                    this.abortBroadcast();
                    // This branch reloads through loadMessages(0, teacherId, true) and sets
                    // hasSentMessage. The parent_send_message branch does the same, but it reads
                    // its ids from sId and cId and leaves the broadcast running.
                    this.activity.loadMessages(0, this.activity.classMessage.teacherId, true);
                    this.activity.hasSentMessage = true;
                }
            }
            else if ("com.jalvitro.parent.action.parent_send_message".equals(action)) {
                // Missing extras read as 0, so an intent without ids matches only when the
                // screen's own ids are 0.
                if (intent.getIntExtra("sId", 0) == this.activity.studentId && intent.getIntExtra("cId", 0) == this.activity.classId) {
                    this.activity.loadMessages(0, this.activity.classMessage.teacherId, true);
                    this.activity.hasSentMessage = true;
                }
            }
            else if ("com.jalvitro.parent.action.message_sing".equals(action)) {
                // A noteId that matches no held message leaves the list and adapter unchanged.
                final int int1 = intent.getIntExtra("noteId", 0);
                // Only the first message with a matching noteId gets signType 1, and the adapter
                // is refreshed once.
                for (int i = 0; i < this.activity.chatMessages.size(); ++i) {
                    if (this.activity.chatMessages.get(i).noteId == int1) {
                        this.activity.chatMessages.get(i).signType = 1;
                        this.activity.chatAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
            else if ("com.jalvitro.parent.action.replayable".equals(action)) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(intent.getStringExtra("json"));
                    // All four ids must match: userId against schoolId, then student, class and
                    // teacher. optInt yields 0 for a missing key.
                    if (jsonObject.optInt("userId") == this.activity.schoolId && jsonObject.optInt("studentId") == this.activity.studentId && jsonObject.optInt("classId") == this.activity.classId && jsonObject.optInt("teacherId") == this.activity.classMessage.teacherId) {
                        this.activity.classMessage.isReply = jsonObject.optInt("isReply");
                        // An isReply of 1 shows the disabled green background and any other value
                        // the normal one. Only the background changes; the button's enabled state
                        // is not touched here.
                        if (this.activity.classMessage.isReply == 1) {
                            this.activity.sendButton.setBackgroundResource(R.drawable.bg_btn_green_disable);
                        }
                        else {
                            this.activity.sendButton.setBackgroundResource(R.drawable.bg_btn_green_normal);
                        }
                    }
                }
                catch (JSONException ex) {
                    // A malformed json extra is logged locally and reported through
                    // AppErrorLogApi, and the reply state stays as it was.
                    LogUtil.logError(this.getClass(), "\u6536\u5230\u63a8\u9001\uff08\u662f\u5426\u56de\u590d\uff09\u6d88\u606f-\u5f02\u5e38\uff1a" + ex.getMessage());
                    if (ex != null) {
                        new AppErrorLogApi(this.activity.getApplicationContext()).logError(this.getClass().getName(), "receiver", ex.getMessage(), this.activity.androidUtil.getDeviceInfo(context), "\u6536\u5230\u63a8\u9001\uff08\u662f\u5426\u56de\u590d\uff09\u6d88\u606f-\u5f02\u5e38");
                    }
                }
            }
        }
    }
} // end class ChatMessageReceiver
