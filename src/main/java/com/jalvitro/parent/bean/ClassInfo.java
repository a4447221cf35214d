/*
 * Serializable description of a child's class, holding its id, name, number, head teacher, size
 * and list of Teacher objects; classType and CheckNameType both default to 1.
 */
package com.jalvitro.parent.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 孩子班级类
 */
public class ClassInfo implements Serializable {
    private static final long serialVersionUID = 666415619593300994L;
    public String classType = "1";//班级的输入性别字段1：公立，2：私立，默认为1
    public int classId;
    public String className;// 班级名称
    public String classNumber;// 班级编号
    public String teacherName;// 班级班主任姓名
    public int classQuantity;//班级人数
    public ArrayList<Teacher> classTeacher;// 班级中的教师
    public int CheckNameType = 1;//全员接收仅显示建模列表，1显示全部 0不显示
}
