package com.jalvitro.parent.service;

import android.content.ContentValues;
import android.content.Context;

import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.api.RedNumRequest;
import com.jalvitro.parent.config.Constants;
import com.jalvitro.parent.db.ClassDao;
import com.jalvitro.parent.util.BadgeHelper;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 未读数的返回：存每个班级的未读数，再刷新应用图标的角标
 */
class RemoteDataCallback implements RedNumRequest.RedNumCallback {
    final JpushTaskService service;
    private final Context context;

    RemoteDataCallback(JpushTaskService service, Context context) {
        this.service = service;
        this.context = context;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void onResponse(String result) {
        try {
            JSONObject json = new JSONObject(result);
            if (json.optInt("responseStatus") == ApiClient.ERRORCODE_SUCCESS) {
                JSONArray students = json.optJSONArray("responseData");
                int userType = ConfigPrefs.getInt(context, Constants.USER_TYPE, 0);
                for (int i = 0; i < students.length(); i++) {
                    JSONObject student = students.optJSONObject(i);
                    JSONArray classes = student.optJSONArray("studentClass");
                    for (int j = 0; j < classes.length(); j++) {
                        JSONObject classJson = classes.optJSONObject(j);
                        ContentValues values = new ContentValues();
                        values.put("unread_num", classJson.optInt("notReadMessageNum"));
                        new ClassDao(context).updateClass(userType, student.optInt("studentId"), classJson.optInt("classId"), values);
                    }
                }
                BadgeHelper.refreshBadge(context);
            }
        } catch (Exception e) {
            LogUtil.log(getClass(), "获取未读数-异常：" + e.getMessage());
        }
    }
}
