/*
 * Receives system messages from SystemCommentApi for SysManagerActivity and merges them into the
 * on-screen list and the local database. onStart first loads stored messages, starting from the
 * first listed message's createdTime, or 0 when the list is empty. onSuccess parses the reply,
 * sorts the batch with SysMessageComparator, inserts it at the front of activity.messages and
 * refreshes the adapter. It then clears the badge and stores messages not yet saved, along with
 * their pictures. finally ends the refresh whatever the outcome.
 */
package com.jalvitro.parent.activity;

import com.google.gson.Gson;
import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.api.AppErrorLogApi;
import com.jalvitro.parent.api.SystemCommentApi;
import com.jalvitro.parent.bean.SysMessage;
import com.jalvitro.parent.db.MessagePicDao;
import com.jalvitro.parent.db.SysMessageDao;
import com.jalvitro.parent.util.BadgeHelper;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.ResponseErrorUtil;
import com.jalvitro.parent.util.SysMessageComparator;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

class SysMessageLoadCallback implements SystemCommentApi.SystemCommentCallback {
    final SysManagerActivity activity;
    /**
     * loadType 0 scrolls the list to its last row after new messages arrive; other values leave
     * the scroll position unchanged.
     */
    private final int loadType;

    SysMessageLoadCallback(SysManagerActivity activity, int loadType) {
        this.activity = activity;
        this.loadType = loadType;
    }

    @Override
    public void onStart() {
        if (activity.messages != null && activity.messages.size() > 0) {
            // The first entry's createdTime is the starting point, or 0 when nothing is listed;
            // the second argument is always 1 here.
            activity.loadLocalMessages(activity.messages.get(0).createdTime, 1);
        } else {
            activity.loadLocalMessages(0, 1);
        }
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(String result) {
        try {
            JSONObject resultJson = new JSONObject(result);
            // Only a success status is parsed; otherwise the error message is only logged and the
            // list stays unchanged.
            if (resultJson.optInt("responseStatus") == ApiClient.ERRORCODE_SUCCESS) {
                JSONArray dataArray = resultJson.optJSONArray("responseData");
                Gson gson = new Gson();
                ArrayList<SysMessage> messageList = gson.fromJson(dataArray.toString(), new SysMessageListToken(this).getType());
                LogUtil.log(getClass(), "获取服务端消息，数量=" + messageList.size());
                if (messageList != null && messageList.size() > 0) {
                    // The batch is sorted before addAll(0, ...), so it sits ahead of existing
                    // entries in the comparator's order.
                    Collections.sort(messageList, new SysMessageComparator());
                    activity.messages.addAll(0, messageList);
                    activity.messageAdapter.notifyDataSetChanged();

                    if(loadType == 0){
                        // size() - 1 selects the last row; for example, 12 messages select
                        // position 11.
                        activity.messageList.setSelection(activity.messages.size() - 1);
                    }

                    BadgeHelper.resetBadge(activity.getApplicationContext());
                    SysMessageDao sysMessageDao = new SysMessageDao(activity.getApplicationContext());
                    for (int i = 0; i < messageList.size(); i++) {
                        //保存图文消息
                        if (!sysMessageDao.hasMessage(activity.userId, messageList.get(i).sysMessageType, messageList.get(i).createdTime)) {
                            sysMessageDao.addMessage(activity.userId, messageList.get(i));
                            // Pictures are saved only for type 0 messages that carry noteImgUrl,
                            // keyed by the same user, type and createdTime.
                            if (messageList.get(i).sysMessageType == 0 && messageList.get(i).noteImgUrl != null) {
                                MessagePicDao messagePicDao = new MessagePicDao(activity.getApplicationContext());
                                messagePicDao.addPictures(activity.userId, messageList.get(i).noteImgUrl, messageList.get(i).sysMessageType, messageList.get(i).createdTime);
                            }
                        }
                    }
                }
            } else {
                String msg = ResponseErrorUtil.getErrorMessage(resultJson);
                LogUtil.log(getClass(), "获取私聊消息-失败：" + msg);
            }
        } catch (Exception e) {
            LogUtil.log(getClass(), "获取老师与我们的沟通历史：异常:" + e.getMessage());
            if (e != null) {
                new AppErrorLogApi(activity.getApplicationContext()).logError(getClass().getName(), "getMessage(final int startTime)", e.getMessage(), activity.dimensionUtil.getDeviceInfo(activity.context), "P0802：家长获取老师说团队 - 私信聊天");
            }
        } finally {
            // finishRefresh runs after success, after an error status and after exceptions alike.
            activity.finishRefresh();
        }
    }
}
