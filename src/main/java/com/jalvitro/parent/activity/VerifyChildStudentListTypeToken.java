/*
 * Subclassing TypeToken keeps the full ArrayList<Student> type at runtime, so Gson can deserialize
 * the studentInfo array into Student objects.
 */
package com.jalvitro.parent.activity;

import com.google.gson.reflect.TypeToken;
import com.jalvitro.parent.bean.Student;

import java.util.ArrayList;

class VerifyChildStudentListTypeToken extends TypeToken<ArrayList<Student>> {

    final VerifyChildSimilarNameCallback owner;

    VerifyChildStudentListTypeToken(VerifyChildSimilarNameCallback similarNameCallback) {
        this.owner = similarNameCallback;
    }
}
