package com.jalvitro.parent.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 消息类
 *
 */
public class Message implements Serializable {
    private static final long serialVersionUID = -3851076632395774887L;
    /**
     * Codes are held as Strings here. The matching fields in ClassMessageMix are ints, so compare
     * by string value.
     */
    public String recordType; //  0,'私信',1,'通知',2,'成绩',3, 点赞 4 评论
    public int readnotread;
    public String classNumber;
    public String urgentType; //  1： 紧急 0：普通
    public String fromTeacher;//老师名称
    public String msgText;
    public int msgSendTime;
    public ArrayList<ImageFile> msgImgUrl;
    public int praiseNumS;
    /**
     * A String "1" or "0" here, where ClassMessageMix uses an int.
     */
    public String isReply;//是否可以回复 1可以回复 0不可回复
    public ArrayList<AudioFile> noteAudioUrl;
    public String praiseType;   //是否已经点赞0 未点赞 1 已经点赞
    public int childId;//私信更新时间互唯一id
    public int revoke;//0是正常消息 1是撤销消息
    public int isSignature; //  0 未签名，1已签名
    public int noteId;// 详情id
    public ArrayList<Reply> replyData;
    public int signatureType; //签名目标对象（0为整个班级；1为学生）
}
