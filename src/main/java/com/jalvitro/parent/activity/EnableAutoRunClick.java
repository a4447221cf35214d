/*
 * Click handler that sets finishOnResume on the owning VideoActivityAutoRun, records auto_run_set
 * as 1 in ConfigPrefs, and opens the auto-run settings screen; the activity itself stays open.
 */
package com.jalvitro.parent.activity;

import android.view.View;

import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.autorun.AutoRunHelper;

class EnableAutoRunClick implements View.OnClickListener
{
	final VideoActivityAutoRun activity;
	
	EnableAutoRunClick(VideoActivityAutoRun owner)
	{
		this.activity = owner;
	}
	
	@Override
	public void onClick(View v)
	{
		activity.finishOnResume = true;
		ConfigPrefs.putInt(activity.getApplicationContext(), "auto_run_set", 1);
		AutoRunHelper.openAutoRunSettings(activity);
	}
}
