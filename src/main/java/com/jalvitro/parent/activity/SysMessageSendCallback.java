/*
 * Handles the outcome of sending a system message. onComplete shows an in-progress notice and
 * onFailure shows the network error tip. onSuccess parses the JSON reply. On a success status with
 * responseData, it saves the sent text with the server's replyId and replyTime, plus any returned
 * pictures, under RSId. The finally block then shows the final warning. Only when that text is the
 * success string does it set result code 7 and finish the activity one second later.
 */
package com.jalvitro.parent.activity;

import android.os.Handler;

import com.jalvitro.parent.api.SystemCommentSendApi;
import com.jalvitro.parent.bean.ImageFile;
import com.jalvitro.parent.bean.SysMessage;
import com.jalvitro.parent.db.MessagePicDao;
import com.jalvitro.parent.db.SysMessageDao;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.ResponseErrorUtil;
import com.jalvitro.parent.api.AppErrorLogApi;
import com.jalvitro.parent.api.ApiClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class SysMessageSendCallback implements SystemCommentSendApi.SystemCommentCallback {
    final CreateSysMessageActivity activity;
    private final String sendText;
    private final int RSId;

    /**
     * sendText is the sent text, saved as the message content. RSId is the id that both DAOs store the
     * records under.
     */
    SysMessageSendCallback(CreateSysMessageActivity activity, String sendText, int RSId) {
        this.activity = activity;
        this.sendText = sendText;
        this.RSId = RSId;
    }

    @Override
    public void onFailure() {
        this.activity.sysUtil.showTip(this.activity.warningLayout, this.activity.warningText, "发送失败，请检查您的网络");
        this.activity.showWarning(2, "");
    }

    @Override
    public void onComplete() {
        this.activity.showWarning(1, "正在发送，请稍后");
    }

    @Override
    public void onSuccess(String response) {
        // The text starts as the failure message and changes only when a reply is stored or the
        // server sends an error message. A parse exception or missing responseData therefore still
        // ends as a failure.
        String warningText = "发送失败";
        try {
            JSONObject resultObj = new JSONObject(response);
            String errMsg;
            JSONObject msgObj;
            if (resultObj.optInt("responseStatus") == ApiClient.ERRORCODE_SUCCESS) {
                msgObj = resultObj.optJSONObject("responseData");
                if (!(msgObj == null || msgObj.equals(""))) {
                    warningText = "发送成功";
                    SysMessage systemMessage = new SysMessage();
                    systemMessage.sysMessageType = 0;
                    systemMessage.createdTime = msgObj.optInt("replyTime");
                    systemMessage.content = this.sendText;
                    systemMessage.noteID = msgObj.optInt("replyId");
                    // The sender is a fixed label for the local user, not a value from the reply.
                    systemMessage.from = "我";
                    new SysMessageDao(this.activity.getApplicationContext()).addMessage(this.RSId, systemMessage);
                    JSONArray message = msgObj.optJSONArray("noteImgUrl");
                    // A missing or empty noteImgUrl array stores no picture rows, and the message
                    // row stays saved.
                    if (message != null && message.length() > 0) {
                        ArrayList<ImageFile> pictures = new ArrayList<>();
                        for (int i = 0; i < message.length(); i++) {
                            ImageFile imageFile = new ImageFile();
                            imageFile.imgId = message.optJSONObject(i).optInt("imgId");
                            imageFile.smallUrl = message.optJSONObject(i).optString("smallUrl");
                            imageFile.bigUrl = message.optJSONObject(i).optString("bigUrl");
                            pictures.add(imageFile);
                        }
                        // Pictures are stored under the same RSId and the message's createdTime,
                        // so they stay tied to the row saved above.
                        new MessagePicDao(this.activity.getApplicationContext()).addPictures(this.RSId, pictures, 0, systemMessage.createdTime);
                    }
                }
            } else {
                // A non-empty server error message is shown as a tip and also becomes the final
                // warning text. An empty one keeps the failure text.
                errMsg = ResponseErrorUtil.getErrorMessage(resultObj);
                if (!(errMsg == null || errMsg.equals(""))) {
                    this.activity.sysUtil.showTip(this.activity.warningLayout, this.activity.warningText, errMsg);
                    warningText = errMsg;
                }
            }
        } catch (Exception e) {
            LogUtil.log(getClass(), "给我们发送消息-异常:" + e.getMessage());
            if (e != null) {
                new AppErrorLogApi(this.activity.getApplicationContext()).logError(getClass().getName(), "sendMessage()", e.getMessage(), this.activity.dimensionUtil.getDeviceInfo(this.activity.context), "P0801：老师说团队家长发送私信");
            }
        } finally {
            // Because this runs in finally, the final warning shows after success, server errors
            // and exceptions alike.
            this.activity.showWarning(2, warningText);
            // Success is detected by comparing against this exact string, so both literals must
            // stay identical for the close to happen.
            if (warningText.equals("发送成功")) {
                this.activity.setResult(7);
                // The 1000 ms delay keeps the screen open for one second with the success notice
                // before finish.
                new Handler().postDelayed(new SysMessageFinishRunnable(this), 1000);
            }
        }
    }
}
