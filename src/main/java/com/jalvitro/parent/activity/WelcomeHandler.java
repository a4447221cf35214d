/*
 * Decides where the app goes when the welcome message arrives, and every branch ends by finishing
 * WelcomeActivity. If the guide was already shown, a stored CHILD_ID of 0 leads to LoginActivity
 * and any other value to MainActivity. Otherwise VideoActivityAutoRun opens when AutoRunHelper
 * reports auto-run is needed and video_auto_run is not yet set; in all other cases GuideActivity
 * opens.
 */
package com.jalvitro.parent.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.autorun.AutoRunHelper;

class WelcomeHandler extends Handler
{
	final WelcomeActivity activity;
	
	WelcomeHandler(WelcomeActivity owner)
	{
		this.activity = owner;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		if(ConfigPrefs.getBoolean(activity.context, PrefKeys.GUIDE_SHOWN, false))
		{
			// 0 is also the default when no id is stored, so a fresh install goes to login.
			int role = ConfigPrefs.getInt(activity.context, PrefKeys.CHILD_ID, 0);
			if(role==0)
			{
				Intent intent = new Intent(activity.context, LoginActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
			else
			{
				Intent intent = new Intent(activity.context, MainActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
		}
		else
		{
			if(AutoRunHelper.isAutoRunNeeded() && !ConfigPrefs.getBoolean(activity, "video_auto_run", false))
			{
				Intent intent = new Intent(activity, VideoActivityAutoRun.class);
				activity.startActivity(intent);
			}
			else
			{
				Intent intent = new Intent(activity.context, GuideActivity.class);
				activity.startActivity(intent);
			}
			activity.finish();
		}
	}
}
