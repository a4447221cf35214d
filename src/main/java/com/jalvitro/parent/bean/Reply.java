/*
 * Serializable reply to a note, keyed by replyId and linked by noteId and student_id, with time,
 * sender, read flag and text.
 */
package com.jalvitro.parent.bean;

import java.io.Serializable;

/**
 * 评论回复类
 *
 */
public class Reply implements Serializable {
    private static final long serialVersionUID = 6L;

    public int replyId;
    public int noteId;
    public int student_id;
    public int replyTime;
    public String from;
    public String isRead;
    public String replyMessage;
}
