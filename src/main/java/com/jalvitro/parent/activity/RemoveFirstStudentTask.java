package com.jalvitro.parent.activity;

class RemoveFirstStudentTask implements Runnable {

    final SimilarNameCallback2 owner;

    RemoveFirstStudentTask(SimilarNameCallback2 similarNameCallback2) {
        this.owner = similarNameCallback2;
    }

    @Override
    public void run() {
        this.owner.owner.student.studentClass.remove(0);
        this.owner.owner.verifyNextClass();
    }
}
