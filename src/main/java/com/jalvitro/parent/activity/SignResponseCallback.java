/*
 * Processes the reply to a signature request for one chat message. The response body arrives
 * through onError. There, a success status marks the message as signed in memory and in the local
 * PrivateChatDao store, refreshes the chat list, and records on the activity that something was
 * sent. onSuccess only shows the network-error toast, and onComplete does nothing.
 */
package com.jalvitro.parent.activity;

import android.content.ContentValues;

import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.api.AppErrorLogApi;
import com.jalvitro.parent.api.ParentSignatureRequest;
import com.jalvitro.parent.config.MessageConstants;
import com.jalvitro.parent.db.PrivateChatDao;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.ToastManager;

import org.json.JSONObject;

class SignResponseCallback implements ParentSignatureRequest.Callback {
    private final int position;
    final com.jalvitro.parent.activity.SignClickListener clickListener;

    SignResponseCallback(com.jalvitro.parent.activity.SignClickListener signClickListener, int position) {
        this.clickListener = signClickListener;
        this.position = position;
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(String response) {
        try {
            // optInt yields 0 when the field is missing, so a body without responseStatus counts
            // as success only if ERRORCODE_SUCCESS is 0.
            if (new JSONObject(response).optInt("responseStatus") == ApiClient.ERRORCODE_SUCCESS) {
                clickListener.adapter.activity.chatMessages.get(position).signType = 1;
                ContentValues contentvalues = new ContentValues();
                contentvalues.put("sign_status", Integer.valueOf(1));
                // The stored row is matched by school id, note id and student id, and only
                // sign_status is changed, to 1.
                new PrivateChatDao(clickListener.adapter.activity.context).updatePrivateChat(clickListener.adapter.activity.schoolId, clickListener.adapter.activity.chatMessages.get(position).noteId, clickListener.adapter.activity.studentId, contentvalues);
                LogUtil.log(getClass(), "签字成功..........");
                clickListener.adapter.activity.chatAdapter.notifyDataSetChanged();
                clickListener.adapter.activity.hasSentMessage = true;
            } else {
                LogUtil.log(getClass(), "签字失败..........");
            }
        } catch (Exception e) {
            // Malformed JSON or a position no longer in the list ends up here. The error is logged
            // locally and reported through AppErrorLogApi along with the class name and app
            // version.
            LogUtil.log(getClass(), "签字异常" + e.getMessage());
            if (e != null) {
                new AppErrorLogApi(clickListener.adapter.activity.getApplicationContext()).logError(getClass().getName(), "MessageAdapter", e.getMessage(), clickListener.adapter.activity.androidUtil.getVersionName(clickListener.adapter.activity.context), "P0308:家长签字（私信版）");
            }
        }
    }

    @Override
    public void onSuccess() {
        ToastManager.getInstance().showShortToast(clickListener.adapter.activity.context, MessageConstants.NETWORK_ERROR);
    }
}
