/*
 * Gson TypeToken for Student, used when JoinClassCallback parses the nested studentObject of an
 * objType 2 reply.
 */
package com.jalvitro.parent.activity;

import com.google.gson.reflect.TypeToken;
import com.jalvitro.parent.bean.Student;

class JoinClassStudentToken extends TypeToken<Student> {
    final JoinClassCallback owner;

    JoinClassStudentToken(JoinClassCallback owner) {
        this.owner = owner;
    }
}
