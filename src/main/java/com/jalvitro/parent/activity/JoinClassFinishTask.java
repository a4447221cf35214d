/*
 * Delayed Runnable from JoinClassCallback's objType 0 branch. When run, it returns the saved
 * student's id as extra sId with result code 14 and finishes the activity.
 */
package com.jalvitro.parent.activity;

import android.content.Intent;

import com.jalvitro.parent.bean.Student;

class JoinClassFinishTask implements Runnable {
    final JoinClassCallback owner;
    private final Student student;

    JoinClassFinishTask(JoinClassCallback owner, Student student) {
        this.owner = owner;
        this.student = student;
    }

    @Override
    public void run() {
        Intent intent = new Intent();
        intent.putExtra("sId", student.studentId);
        owner.activity.setResult(14, intent);
        owner.activity.finish();
    }
}
