/*
 * Gson TypeToken subclass that gives CheckSameCallback's deserialization the Student type; the
 * owner field is only stored.
 */
package com.jalvitro.parent.activity;

import com.google.gson.reflect.TypeToken;
import com.jalvitro.parent.bean.Student;

class StudentTypeToken extends TypeToken<Student> {

    final CheckSameCallback owner;

    StudentTypeToken(CheckSameCallback checkSameCallback) {
        this.owner = checkSameCallback;
    }
}
