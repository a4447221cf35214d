/*
 * SimilarNameCallback posts this task with a delay; when run, it sets result code 13 with no data
 * and finishes InputStudentNumberActivity.
 */
package com.jalvitro.parent.activity;

class FinishRunnable implements Runnable {

    final SimilarNameCallback owner;

    FinishRunnable(SimilarNameCallback similarNameCallback) {
        this.owner = similarNameCallback;
    }

    @Override
    public void run() {
        this.owner.activity.setResult(13);
        this.owner.activity.finish();
    }
}
