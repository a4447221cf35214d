/*
 * Handles the server's reply to a mark-as-read request for one class message. On a success status
 * it writes read=1 into the notification table, marks the in-memory item read, lowers the class's
 * unread badge by one when above zero, and redraws the list. A failure status or any exception is
 * logged, and exceptions also go to the remote error log. No network shows a short toast.
 */
package com.jalvitro.parent.activity;

import android.content.ContentValues;

import com.jalvitro.parent.api.ReadStatusApi;
import com.jalvitro.parent.bean.ClassMessageMix;
import com.jalvitro.parent.db.ClassDao;
import com.jalvitro.parent.db.NotificationDao;
import com.jalvitro.parent.util.BadgeHelper;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.api.AppErrorLogApi;
import com.jalvitro.parent.util.ToastManager;
import com.jalvitro.parent.api.ApiClient;

import org.json.JSONObject;

class ReadMessageCallback implements ReadStatusApi.ReadStatusCallback {
    /**
     * messageIndex and position go unchanged to NotificationDao.updateNotification, and position
     * is also the first argument of the unread-count query.
     */
    private final int messageIndex;
    private final ClassMessageMix item;

    final ClassActivity activity;

    private final int position;

    ReadMessageCallback(ClassActivity classactivity, int position, ClassMessageMix item, int messageIndex) {
        this.activity = classactivity;
        this.position = position;
        this.item = item;
        this.messageIndex = messageIndex;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResult(String response) {
        try {
            JSONObject resObj = new JSONObject(response);
            if (resObj.optInt("responseStatus") == ApiClient.ERRORCODE_SUCCESS) {
                ContentValues values = new ContentValues();
                values.put("read", 1);
                new NotificationDao(this.activity.getApplicationContext()).updateNotification(this.position, this.item.noteId, this.messageIndex, values);
                this.item.isRead = 1;
                // The count is read after the local update, and the badge is set to that count
                // minus one. For example, 3 unread gives a badge of 2; at 0 the badge is left
                // alone.
                int count = new ClassDao(this.activity.context).getClassUnreadCount(this.position, this.activity.childId, this.activity.classInfo.classId);
                if (count > 0) {
                    BadgeHelper.updateUnreadCount(this.activity.context, this.activity.classInfo.classId, this.activity.childId, count - 1);
                }
                this.activity.adapter.notifyDataSetChanged();
            } else {
                LogUtil.error(getClass(), "阅读消息返回状态错误：" + resObj.optJSONObject("responseError").optString("errorMsg"));
            }
        } catch (Exception e) {
            LogUtil.error(getClass(), "确认消息已读-异常：" + e.getMessage());
            if (e != null) {
                new AppErrorLogApi(this.activity.getApplicationContext()).logError(getClass().getName(), "readMessage", e.getMessage(), this.activity.displayUtil.getDeviceInfo(this.activity.context), "P0302：确认消息已读");
            }
        }
    }

    @Override
    public void onNoNetwork() {
        ToastManager.getInstance().showShortToast(this.activity.getApplicationContext(), "网络连接异常");
    }
}
