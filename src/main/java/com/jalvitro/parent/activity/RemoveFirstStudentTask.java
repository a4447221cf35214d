/*
 * Runnable that removes the first entry of the student's studentClass list and then calls
 * verifyNextClass on the callback's owner; the list must not be empty, or remove(0) throws.
 */
package com.jalvitro.parent.activity;

class RemoveFirstStudentTask implements Runnable {

    final VerifyChildSimilarNameCallback owner;

    RemoveFirstStudentTask(VerifyChildSimilarNameCallback similarNameCallback) {
        this.owner = similarNameCallback;
    }

    @Override
    public void run() {
        this.owner.owner.student.studentClass.remove(0);
        this.owner.owner.verifyNextClass();
    }
}
