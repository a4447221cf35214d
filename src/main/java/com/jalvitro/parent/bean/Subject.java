/*
 * Abstract serializable base holding a subject's id and name, extended by StudentSubject.
 */
package com.jalvitro.parent.bean;

import java.io.Serializable;

/**
 * 科目类
 *
 */
public abstract class Subject implements Serializable {
    private static final long serialVersionUID = 7927915422737434915L;

    public int subjectId;
    public String subjectName;

}
