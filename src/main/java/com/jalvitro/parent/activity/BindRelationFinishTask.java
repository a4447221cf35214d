/*
 * Delayed task from BindRelationCallback's objType 0 branch; when run, it finishes
 * SelectAccountActivity.
 */
package com.jalvitro.parent.activity;

class BindRelationFinishTask implements Runnable {
    final BindRelationCallback owner;

    BindRelationFinishTask(BindRelationCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.finish();
    }
}
