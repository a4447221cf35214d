/*
 * Runnable that UpdateRelationCallback posts after saving; it calls finishWithResult on the owning
 * VerifyChildNameActivity.
 */
package com.jalvitro.parent.activity;

class ReloadRelationTask implements Runnable
{
	final UpdateRelationCallback owner;
	
	ReloadRelationTask(UpdateRelationCallback owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		owner.owner.finishWithResult();
	}
}
