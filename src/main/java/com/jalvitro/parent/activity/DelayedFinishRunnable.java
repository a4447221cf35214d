/*
 * CheckSameCallback posts this task after a successful join. When run, it returns result code 14
 * with the joined student's id under the "sId" extra and finishes InputStudentNumberActivity.
 */
package com.jalvitro.parent.activity;

import android.content.Intent;

import com.jalvitro.parent.bean.Student;

class DelayedFinishRunnable implements Runnable {

    final CheckSameCallback owner;
    /**
     * Captured when the task is posted, so its studentId is still available when the delay
     * elapses.
     */
    private final Student student;

    DelayedFinishRunnable(CheckSameCallback checkSameCallback, Student student) {
        this.owner = checkSameCallback;
        this.student = student;
    }

    @Override
    public void run() {
        Intent intent = new Intent();
        intent.putExtra("sId", this.student.studentId);
        this.owner.activity.setResult(14, intent);
        this.owner.activity.finish();
    }
}
