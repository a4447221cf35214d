/*
 * Drives the progress and result display for sending one private message. onSuccess shows the
 * sending progress, and onComplete shows a network-failure warning and hides progress. onError
 * parses the server response: a success status with data saves the reply, and any other status
 * shows the server's error message. The sending flag is always cleared and the result shown; on
 * success the activity sets result 8 and closes itself one second later.
 */
package com.jalvitro.parent.activity;

import com.jalvitro.parent.api.PutCommentRequest;
import com.jalvitro.parent.util.ResponseErrorUtil;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.api.AppErrorLogApi;
import com.jalvitro.parent.api.ApiClient;

import org.json.JSONObject;

class SendMessageCallback implements PutCommentRequest.Callback {
    final CreatePrivateChatActivity activity;

    private final String msgContent;

    SendMessageCallback(CreatePrivateChatActivity createprivatechatactivity, String msgContent) {
        this.activity = createprivatechatactivity;
        this.msgContent = msgContent;
    }

    @Override
    public void onSuccess() {
        this.activity.showProgress(1, "正在发送，请稍后");
    }

    @Override
    public void onComplete() {
        this.activity.chatHelper.showWarning(this.activity.warningLayout, this.activity.warningText, "发送失败，请检查您的网络");
        this.activity.showProgress(2, "");
        this.activity.sending = false;
    }

    @Override
    public void onError(String response) {
        String result = "发送失败";
        try {
            JSONObject res = new JSONObject(response);
            if (res.optInt("responseStatus") == ApiClient.ERRORCODE_SUCCESS) {
                JSONObject data = res.optJSONObject("responseData");
                // Only a non-null responseData object counts as sent; otherwise the result keeps
                // the default failure text.
                if (data != null && !data.equals("")) {
                    result = "发送成功";
                    this.activity.saveReply(data, this.msgContent);
                }
            } else {
                String msg = ResponseErrorUtil.getErrorMessage(res);
                if (!(msg == null || msg.equals(""))) {
                    result = msg;
                    this.activity.chatHelper.showWarning(this.activity.warningLayout, this.activity.warningText, msg);
                }
            }
        } catch (Exception e) {
            LogUtil.error(getClass(), "发送私聊：异常:" + e.getMessage());
            if (e != null) {
                new AppErrorLogApi(this.activity.getApplicationContext()).logError(getClass().getName(), "sendRecoder()", e.getMessage(), this.activity.displayUtil.getDeviceInfo(this.activity.context), "P0901：家长发送私信");
            }
        } finally {
            // This runs even after an exception, so sending is never left true.
            this.activity.sending = false;
            this.activity.showProgress(2, result);
            if (result.equals("发送成功")) {
                this.activity.setResult(8);
                // Message 200 makes the handler call finish after a one-second delay, leaving the
                // result visible briefly.
                this.activity.handler.sendEmptyMessageDelayed(200, 1000);
            }
        }
    }
}
