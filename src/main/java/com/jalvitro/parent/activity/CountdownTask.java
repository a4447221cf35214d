/*
 * Timer task that sends countdownSeconds as the message code to countdownHandler and then
 * decrements it, so successive runs send, for example, 60 then 59.
 */
package com.jalvitro.parent.activity;

import java.util.TimerTask;

class CountdownTask extends TimerTask
{
	final ChangePhoneNumberActivity activity;
	
	CountdownTask(ChangePhoneNumberActivity owner)
	{
		this.activity = owner;
	}
	
	@Override
	public void run()
	{
		activity.countdownHandler.sendEmptyMessage(activity.countdownSeconds);
		activity.countdownSeconds--;
	}
}
