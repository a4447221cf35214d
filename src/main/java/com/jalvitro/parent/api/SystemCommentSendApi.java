/*
 * Sends a user's reply to a system comment, together with its attached images. It builds a signed
 * set of form fields, collects each image's originalUrl, and hands both to UploadTask. UploadTask
 * reports back through a SystemCommentUploadListener that holds this instance and the caller's
 * SystemCommentCallback.
 */
package com.jalvitro.parent.api;

import android.content.Context;

import com.jalvitro.parent.bean.ImageFile;
import com.jalvitro.parent.task.UploadTask;
import com.jalvitro.parent.util.SignUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.message.BasicNameValuePair;

public class SystemCommentSendApi {

    private Context context;

    public interface SystemCommentCallback {
        void onSuccess(String result);
        void onFailure();
        void onComplete();
    }

    public SystemCommentSendApi(Context context) {
        this.context = context;
    }

    public void sendSystemComment(int userId, String loginName, String replyMessage,
                                  String systemVersion, ArrayList<ImageFile> images,
                                  SystemCommentCallback callback) {
        // The signed map must hold the same keys and values as the fields sent below. If one list
        // changes, the other must change too. TreeMap orders the keys for SignUtil, and the
        // signature is computed together with the request path.
        Map<String, String> signParams = new TreeMap<>();
        signParams.put("userId", String.valueOf(userId));
        signParams.put("loginName", loginName);
        signParams.put("replyMessage", replyMessage);
        signParams.put("systemVersion", systemVersion);
        // studentId is fixed at 0 and rangeType at 1, in the signed map and in the sent fields
        // alike.
        signParams.put("studentId", "0");
        signParams.put("rangeType", "1");
        String signature = SignUtil.signParams(signParams, "systemtouser/putSystemCommentUser");

        List<BasicNameValuePair> nv = new ArrayList<>();
        nv.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        nv.add(new BasicNameValuePair("loginName", loginName));
        nv.add(new BasicNameValuePair("replyMessage", replyMessage));
        nv.add(new BasicNameValuePair("systemVersion", systemVersion));
        nv.add(new BasicNameValuePair("studentId", "0"));
        nv.add(new BasicNameValuePair("rangeType", "1"));
        // The signature goes out as one more form field. It is not itself part of the signed map.
        nv.add(new BasicNameValuePair("signature", signature));

        ArrayList<String> imgList = new ArrayList<>();
        // images must not be null. An empty list gives an empty path list.
        for (int i = 0; i < images.size(); i++) {
            imgList.add(images.get(i).originalUrl);
        }

        // The single URL passed to execute is the upload target. Its path matches the path that
        // was signed above.
        new UploadTask(context, imgList, null, nv,
                new SystemCommentUploadListener(this, callback))
                .execute(new String[]{"http://www.server.example/bjweb/systemtouser/putSystemCommentUser"});
    }

}
