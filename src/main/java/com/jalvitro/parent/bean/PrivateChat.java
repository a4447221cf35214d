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
    public ArrayList<ImageFile> noteImgUrl; //图片对象
    public int studentId; //学生id

    public String from; //发信人
    public String headImg;
    public long appTime; //推送私聊的修改时间，存入 private_chat.app_time
}
