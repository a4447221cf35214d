/*
 * Updates a student's details and, when a file is present, a photo, all in one upload.
 * updateStudentInfo reads the stored user id and login name and signs seven fields sorted by key
 * against the bjstudent/updateStudentInfo path. It then builds the same values plus the signature
 * as form pairs. These go to an UploadTask together with a list holding at most one image path.
 * Results reach the caller's StudentInfoCallback through StudentInfoUploadListener.
 */
package com.jalvitro.parent.api;

import android.content.Context;

import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.task.UploadTask;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.SignUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.message.BasicNameValuePair;

public class StudentInfoApi {

    private Context context;

    public interface StudentInfoCallback {
        void onSuccess(String result);
        void onFailure();
        void onComplete();
    }

    public StudentInfoApi(Context context) {
        this.context = context;
    }

    public void updateStudentInfo(int studentId, String imagePath, int endTime,
                                  String studentName, String systemVersion,
                                  StudentInfoCallback callback) {
        int userId = ConfigPrefs.getInt(context, PrefKeys.USER_ID, 0);
        String loginName = ConfigPrefs.getString(context, PrefKeys.LOGIN_NAME, "");
        Map<String, String> signParams = new TreeMap<>();
        signParams.put("userId", String.valueOf(userId));
        signParams.put("loginName", loginName);
        signParams.put("studentId", String.valueOf(studentId));
        signParams.put("endTime", String.valueOf(endTime));
        signParams.put("studentName", studentName);
        signParams.put("systemVersion", systemVersion);
        // applyTime is filled from endTime, so both keys carry the same value; with endTime 20 the
        // signed map holds applyTime "20" and endTime "20".
        signParams.put("applyTime", String.valueOf(endTime));
        String signature = SignUtil.signParams(signParams, "bjstudent/updateStudentInfo");

        // These form values must match the signed map above one for one, including applyTime taken
        // from endTime.
        List<BasicNameValuePair> nv = new ArrayList<>();
        nv.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        nv.add(new BasicNameValuePair("loginName", loginName));
        nv.add(new BasicNameValuePair("studentId", String.valueOf(studentId)));
        nv.add(new BasicNameValuePair("endTime", String.valueOf(endTime)));
        nv.add(new BasicNameValuePair("studentName", studentName));
        nv.add(new BasicNameValuePair("systemVersion", systemVersion));
        nv.add(new BasicNameValuePair("signature", signature));
        // Here the signature is not the last pair; applyTime follows it.
        nv.add(new BasicNameValuePair("applyTime", String.valueOf(endTime)));

        // the image is only uploaded when the file is present
        File imgFile = new File(imagePath);
        // The list stays empty when nothing exists at imagePath, so no image path is passed on,
        // and holds exactly imagePath otherwise.
        ArrayList<String> imgList = new ArrayList<>();
        if (imgFile.exists()) imgList.add(imagePath);

        // The endpoint path is the same string signed above; the null argument and the one-element
        // URL array are passed to UploadTask as they stand.
        new UploadTask(context, imgList, null, nv,
                new StudentInfoUploadListener(this, callback))
                .execute(new String[]{"http://www.server.example/bjweb/bjstudent/updateStudentInfo"});
    }
}
