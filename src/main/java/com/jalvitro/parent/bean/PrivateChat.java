package com.jalvitro.parent.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 私信 类
 *
 */
public class PrivateChat extends ClassMessageMix implements Serializable {
    private static final long serialVersionUID = -1286242490735258242L;

    public String isNew = "0";  //0 表示没有该消息未读 1设置该消息已读
    public int read = 0;  //0 表示没有存储目录，1有存储目录
    public int signType = 0;    //0表示否统一消息意外，1表示老师与家长不一致

    public String noteText; //内容
    /**
     * noteAudioUrl, messageType and classId hide the ClassMessageMix fields of the same name.
     * Through a ClassMessageMix reference, the parent's copies are seen.
     */
    public ArrayList<AudioFile> noteAudioUrl;   //语音对象
    public ArrayList<ImageFile> noteImgUrl; //图片对象
    public int studentId; //学生id
    public int messageType; //消息类型 0,'私信',1,'通知',2,'成绩',

    public String from; //发信人
    public String headImg;
    public int classId;
    public long appTime; //推送私聊的修改时间，存入 private_chat.app_time
}
