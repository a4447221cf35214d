/*
 * Adds a score and the average, lowest and highest marks, all as strings, to the id and name
 * inherited from Subject.
 */
package com.jalvitro.parent.bean;

import java.io.Serializable;

/**
 * 科目类
 *
 */
public class StudentSubject extends Subject implements Serializable {
    private static final long serialVersionUID = -4892275975092272050L;
    public String fraction;// 分数
    public String average;// 平均分
    public String lowestmark;// 最低分
    public String highestscore;// 最高分

    @Override
    public String toString() {
        // Pairs are joined back to back with no separator, so one subject prints as
        // subjectId=3subjectName=Mathfraction=90lowestmark=40average=75highestscore95.
        return "subjectId=" + subjectId
                + "subjectName=" + subjectName
                + "fraction=" + fraction
                + "lowestmark=" + lowestmark
                + "average=" + average
                + "highestscore" + highestscore;
    }

}
