/*
 * Serializable teacher entry with id, type, name and unread message count; type defaults to 1 and
 * the unread count to 0.
 */
package com.jalvitro.parent.bean;

import java.io.Serializable;

/**
 * 老师类
 */
public class Teacher implements Serializable {
    private static final long serialVersionUID = -3704439752938763923L;

    public int teacherId;
    public int teacherType=1;// 老师类别：1:教师，2:书法老师
    public String teacherName; // 老师名称
    public int notReadNum=0; //老师未读消息数量
}
