/*
 * Parses the reply to a class message request into ClassActivity's state. The JSON reply text
 * arrives through onError, which writes into the activity's messages list, hasMore flag, adapter,
 * empty view and unread badge. A refresh (isNewMsg) clears the list first, while a later page
 * appends to it. Either way the combined list is cached, sorted by time, given day headers and
 * redrawn. onSuccess only shows the request-failed toast and ends the loading state, and
 * onComplete does nothing.
 */
package com.jalvitro.parent.activity;

import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.api.AppErrorLogApi;
import com.jalvitro.parent.api.MessageByTimeRequest;
import com.jalvitro.parent.bean.ClassMessageMix;
import com.jalvitro.parent.config.MessageConstants;
import com.jalvitro.parent.util.BadgeHelper;
import com.jalvitro.parent.util.ClassMessageMixTimeComparator;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.ResponseErrorUtil;
import com.jalvitro.parent.util.ToastManager;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

class ClassMessageCallback implements MessageByTimeRequest.Callback {

    final ClassActivity activity;
    /**
     * True for a refresh that replaces the list; false for a load-more that appends to it.
     */
    private final boolean isNewMsg;
    /**
     * Page 0 is the first page; only pages above zero set hasMore to false on an empty reply or
     * end the list's load-more state.
     */
    private final int page;

    ClassMessageCallback(ClassActivity activity, int page, boolean isNewMsg) {
        this.activity = activity;
        this.page = page;
        this.isNewMsg = isNewMsg;
    }

    @Override
    public void onSuccess() {
        ToastManager.getInstance().showShortToast(activity.context,
                MessageConstants.REQUEST_FAILED);
        activity.listView.onLoadMoreComplete();
        activity.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(String json) {
        try {
            JSONObject result = new JSONObject(json);
            // Only a status equal to ERRORCODE_SUCCESS is read as data. Any other status shows the
            // server's error text and leaves the list as it was.
            if (result.optInt("responseStatus") == ApiClient.ERRORCODE_SUCCESS) {

                JSONArray array = result.optJSONArray("responseData");

                if (isNewMsg) {
                    // Clearing before the loop lets a refresh with no items end with an empty
                    // list, which then shows the empty view below.
                    activity.messages.clear();
                } else {
                    // 加载更多，但服务器返回已是空的，说明没有更多。
                    if (array == null || array.length() == 0) {
                        activity.hasMore = false;
                        ToastManager.getInstance().showShortToast(activity.getApplicationContext(), "已无更多记录");
                    }
                }

                if (array != null && array.length() > 0) {

                    int notReadTotalNum = 0;

                    // Each entry wraps either a private message under commentInfo (objType 0) or a
                    // notice under messageInfo (any other objType). The type is copied onto the
                    // bean so the two kinds can be told apart later.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject group = array.optJSONObject(i);
                        Gson gson = new Gson();
                        if (group.optInt("objType") == 0) {
                            // 当objType=0时代表私信内容
                            if (activity.classInfo.classType.equals("1")) {
                                ClassMessageMix mix = gson.fromJson(
                                        group.optJSONObject("commentInfo").toString(),
                                        new TypeToken<ClassMessageMix>() {
                                        }.getType());
                                if (mix != null) {
                                    mix.objType = 0;
                                    activity.messages.add(mix);
                                    // This value is overwritten, not summed, so the badge gets the
                                    // count carried by the last item parsed. For example, items
                                    // carrying 2, 5 and 3 leave 3.
                                    notReadTotalNum = mix.notReadTotalNum;
                                }
                            }
                        } else {
                            // 当objType=1时代表通知内容
                            ClassMessageMix mix = gson.fromJson(
                                    group.optJSONObject("messageInfo").toString(),
                                    new TypeToken<ClassMessageMix>() {
                                    }.getType());
                            if (mix != null) {
                                mix.objType = 1;
                                activity.messages.add(mix);
                                notReadTotalNum = mix.notReadTotalNum;
                            }
                        }
                    }

                    // 缓存通知，离线时从本地加载
                    activity.syncMessages(activity.messages);

                    if (activity.messages != null && activity.messages.size() > 0) {
                        // 对最后的消息进行排序
                        Collections.sort(activity.messages,
                                new ClassMessageMixTimeComparator());

                        // 给每天的第一条消息加上时间
                        activity.addFirstMessageWithTime(activity.messages);

                        activity.adapter.notifyDataSetChanged();
                    }

                    // 更新徽章
                    if (isNewMsg) {
                        // Only a refresh updates the badge; loading further pages leaves the
                        // unread count as it was.
                        BadgeHelper.updateUnreadCount(activity.context, activity.classInfo.classId,
                                activity.childId, notReadTotalNum);
                    }

                } else {
                    if (page > 0) {
                        activity.hasMore = false;
                    }
                }

                // Checked after every successful-status reply, so an empty refresh shows the empty
                // view and any items hide it.
                if (activity.messages == null || activity.messages.size() <= 0) {
                    activity.emptyView.setVisibility(View.VISIBLE);
                } else {
                    activity.emptyView.setVisibility(View.GONE);
                }
            } else {
                ToastManager.getInstance().showShortToast(activity.getApplicationContext(),
                        ResponseErrorUtil.getErrorMessage(result));
            }
        } catch (Exception e) {
            // A group missing its commentInfo or messageInfo object fails here on toString. The
            // error is logged and reported, and the list keeps whatever was added before the
            // failure.
            LogUtil.log(getClass(), "获取班级消息列表-异常：" + e.getMessage());
            if (e != null) {
                AppErrorLogApi request = new AppErrorLogApi(activity.getApplicationContext());
                request.logError(
                        getClass().getName(),
                        "getMessage(final boolean isNewMsg, final int a)",
                        e.getMessage(),
                        activity.displayUtil.getVersionName(activity.context),
                        "P0310：获取班级通知私信列表(混排2.0.9）班级首页");
            }
        } finally {
            // Runs after success, server error and exception alike, so the loading view is hidden
            // after every reply handled here.
            activity.loadingView.setVisibility(View.GONE);
            if (page > 0) {
                activity.listView.onLoadMoreComplete();
            }
        }
    }
}
