/*
 * Click handler that stores auto_run_set_type as 1 in ConfigPrefs and closes the owning
 * VideoActivityAutoRun1 without opening any settings screen.
 */
package com.jalvitro.parent.activity;

import android.view.View;

import com.jalvitro.parent.util.ConfigPrefs;

class AutoRunTypeClick implements View.OnClickListener
{
	final VideoActivityAutoRun1 activity;
	
	AutoRunTypeClick(VideoActivityAutoRun1 owner)
	{
		this.activity = owner;
	}
	
	@Override
	public void onClick(View v)
	{
		ConfigPrefs.putInt(activity.getApplicationContext(), "auto_run_set_type", 1);
		activity.finish();
	}
}
