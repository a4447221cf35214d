/*
 * Serializable child record with id, name, avatar and guardian flag, plus lists of other
 * guardians, classes and parent info; userCheckType defaults to 0, meaning no fingerprint check.
 */
package com.jalvitro.parent.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 孩子类
 */
public class Student implements Serializable {
    private static final long serialVersionUID = -852796664145069533L;

    public int studentId;  //孩子的ID
    public String studentName;// 孩子名字
    public String studentImg;// 孩子头像
    public String guardianStatu;// 监护人标记 1:主监护人 2：副监护人
    public ArrayList<Guardian> otherParent;
    public ArrayList<ClassInfo> studentClass;
    public ArrayList<ParentInfo> parentInfo;
    public int userCheckType = 0; //指纹验证: 0：否 1：是
}
