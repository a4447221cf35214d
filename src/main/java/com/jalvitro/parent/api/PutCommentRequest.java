/*
 * Submits a note reply with images and audio. submitCommentWithAttachments signs seven text fields
 * with SignUtil and builds the form UploadTask will post: those fields plus annexType, audioTime
 * and the signature. It turns the picture and audio lists into path lists, then starts an
 * UploadTask against putCommentUser, with a PutCommentListener relaying events to the caller's
 * Callback. Unlike the other requests here, userId and loginName come from the caller rather than
 * from stored preferences.
 */
package com.jalvitro.parent.api;

import android.content.Context;

import com.jalvitro.parent.config.AppPaths;
import com.jalvitro.parent.bean.AudioFile;
import com.jalvitro.parent.bean.ImageFile;
import com.jalvitro.parent.task.UploadTask;
import com.jalvitro.parent.util.SignUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Put comment request - 提交备忘录/签字接口。
 * 使用UploadTask上传图片和录音。
 */
public class PutCommentRequest {

    /** 回调接口 */
    public interface Callback {
        void onSuccess();
        void onError(String msg);
        void onComplete();
    }

    /**
     * Passed to UploadTask. The request keeps no other state between calls, since everything else
     * is local to the submit method.
     */
    private Context context;

    /**
     * 构造备忘录提交请求实例。
     *
     * @param context Android 上下文（Activity 或 Application）
     */
    public PutCommentRequest(Context context) {
        this.context = context;
    }

    /**
     * 提交图文备忘录到服务器。
     * 使用UploadTask上传图片和录音文件。
     */
    public void submitCommentWithAttachments(String userId,
                                             String loginName,
                                             int studentId,
                                             String replyMessage,
                                             String systemVersion,
                                             int classId,
                                             int teacherId,
                                             String audioTime,
                                             ArrayList<ImageFile> mPicUrlList,
                                             ArrayList<AudioFile> mAudioFileList,
                                             final Callback callback) {
        // 生成签名
        Map<String, String> params = new TreeMap<>();
        // TreeMap hands SignUtil these seven entries sorted by key. userId is already a String, so
        // it is signed and posted exactly as given.
        params.put("userId", userId);
        params.put("loginName", loginName);
        params.put("studentId", String.valueOf(studentId));
        params.put("replyMessage", replyMessage);
        params.put("systemVersion", systemVersion);
        params.put("classId", String.valueOf(classId));
        params.put("teacherId", String.valueOf(teacherId));
        final String SIGNATURENAME = "bjcomment/putCommentUser";
        String signature = SignUtil.signParams(params, SIGNATURENAME);

        // 构建请求参数
        List<NameValuePair> postParams = new ArrayList<>();
        postParams.add(new BasicNameValuePair("userId", userId));
        postParams.add(new BasicNameValuePair("loginName", loginName));
        postParams.add(new BasicNameValuePair("studentId", String.valueOf(studentId)));
        postParams.add(new BasicNameValuePair("replyMessage", replyMessage));
        // annexType and audioTime are posted without being in the signed map, and annexType is
        // always the fixed text "2".
        postParams.add(new BasicNameValuePair("annexType", "2"));
        postParams.add(new BasicNameValuePair("systemVersion", systemVersion));
        postParams.add(new BasicNameValuePair("classId", String.valueOf(classId)));
        postParams.add(new BasicNameValuePair("teacherId", String.valueOf(teacherId)));
        postParams.add(new BasicNameValuePair("audioTime", audioTime));
        postParams.add(new BasicNameValuePair("signature", signature));

        // 准备图片文件路径 - 使用原始URL
        ArrayList<String> imageUris = new ArrayList<>();
        // Images are uploaded by their originalUrl, in list order. An empty list yields an empty
        // path list, and a null list throws NullPointerException at size().
        for (int i = 0; i < mPicUrlList.size(); i++) {
            imageUris.add(mPicUrlList.get(i).originalUrl);
        }

        // 准备音频文件路径
        ArrayList<String> audioUris = new ArrayList<>();
        for (int i = 0; i < mAudioFileList.size(); i++) {
            // Each audio path is BASE_PATH concatenated with the stored url, with no separator
            // inserted, so any separator has to come from one of the two strings.
            audioUris.add(AppPaths.BASE_PATH + mAudioFileList.get(i).url);
        }

        // 使用UploadTask上传
        UploadTask task = new UploadTask(context, imageUris, audioUris, postParams, new PutCommentListener(this, callback));
        // The endpoint URL is passed as the single argument to execute, not to the constructor.
        task.execute(new String[]{"http://www.schoolnotes.example/bjweb/bjcomment/putCommentUser"});
    }

}
