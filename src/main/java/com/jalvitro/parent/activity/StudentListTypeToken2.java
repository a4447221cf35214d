package com.jalvitro.parent.activity;

import com.google.gson.reflect.TypeToken;
import com.jalvitro.parent.bean.Student;

import java.util.ArrayList;

class StudentListTypeToken2 extends TypeToken<ArrayList<Student>> {

    final SimilarNameCallback2 owner;

    StudentListTypeToken2(SimilarNameCallback2 similarNameCallback2) {
        this.owner = similarNameCallback2;
    }
}
