package com.jalvitro.parent.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 系统消息实体类
 *
 */
public class SysMessage implements Serializable {
    private static final long serialVersionUID = -5573696154731656077L;
    public int sysMessageType;// 系统消息类型 1为系统通知 2.家校通知 3为系统成绩
    public String from;// 消息发送者
    public int messageId;// 消息id,图片之间相连
    public String content;// 内容
    /**
     * Named noteID here, unlike noteId in Message, Reply and ClassMessageMix.
     */
    public int noteID;// 详情id
    public int createdTime;// 创建时间
    public ArrayList<ImageFile> noteImgUrl;// 图片
}
