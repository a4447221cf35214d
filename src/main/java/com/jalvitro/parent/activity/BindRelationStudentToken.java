/*
 * Gson TypeToken that gives Student as the parse type when BindRelationCallback deserializes
 * studentObject.
 */
package com.jalvitro.parent.activity;

import com.google.gson.reflect.TypeToken;
import com.jalvitro.parent.bean.Student;

class BindRelationStudentToken extends TypeToken<Student> {
    final BindRelationCallback owner;

    BindRelationStudentToken(BindRelationCallback owner) {
        this.owner = owner;
    }
}
