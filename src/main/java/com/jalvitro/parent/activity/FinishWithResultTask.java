/*
 * Runnable that QuitClassCallback posts after a delay. It sets the ChildDetailActivity result code
 * to the list position and then finishes the activity.
 */
package com.jalvitro.parent.activity;

class FinishWithResultTask implements Runnable
{
	final QuitClassCallback owner;
	private final int position;
	
	FinishWithResultTask(QuitClassCallback owner, int position)
	{
		this.owner = owner;
		this.position = position;
	}
	
	@Override
	public void run()
	{
		owner.activity.setResult(position);
		owner.activity.finish();
	}
}
