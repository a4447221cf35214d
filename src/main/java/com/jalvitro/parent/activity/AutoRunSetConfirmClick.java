/*
 * Click handler for the auto-run prompt in VideoActivityAutoRun1. It records auto_run_set as 1 in
 * ConfigPrefs, opens the auto-run settings screen through AutoRunHelper, then finishes the
 * activity.
 */
package com.jalvitro.parent.activity;

import android.view.View;

import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.autorun.AutoRunHelper;

class AutoRunSetConfirmClick implements View.OnClickListener
{
	final VideoActivityAutoRun1 activity;
	
	AutoRunSetConfirmClick(VideoActivityAutoRun1 owner)
	{
		this.activity = owner;
	}
	
	@Override
	public void onClick(View v)
	{
		ConfigPrefs.putInt(activity.getApplicationContext(), "auto_run_set", 1);
		AutoRunHelper.openAutoRunSettings(activity);
		activity.finish();
	}
}
