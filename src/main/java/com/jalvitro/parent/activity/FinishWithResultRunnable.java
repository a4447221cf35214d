/*
 * Posted by BindRelationListener after a successful bind; closes RelationActivity1 with result
 * code 13 and no data.
 */
package com.jalvitro.parent.activity;

class FinishWithResultRunnable implements Runnable{
	final BindRelationListener owner;
	FinishWithResultRunnable(final BindRelationListener owner){
		this.owner = owner;
	}
	@Override
	public void run() {
		owner.activity.setResult(13);
		owner.activity.finish();
		
	}
}
