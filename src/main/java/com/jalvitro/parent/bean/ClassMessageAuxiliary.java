/*
 * Serializable per-class record of a sign time, a sign type string, and two string lists for
 * comment reads and message reads.
 */
package com.jalvitro.parent.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 家长班级信息统计类
 */
public class ClassMessageAuxiliary implements Serializable {
    private static final long serialVersionUID = 3554904829548071333L;

    public int signTime;
    public String userSignType;
    public ArrayList<String> commentRead;
    public ArrayList<String> messageRead;

}
