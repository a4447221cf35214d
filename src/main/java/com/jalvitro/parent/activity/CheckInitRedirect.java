/*
 * Runs after the "account already exists" warning. It stores the entered login name under
 * PrefKeys.LOGIN_NAME and then finishes RegistActivity, so the name is saved before the activity
 * closes.
 */
package com.jalvitro.parent.activity;

import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.util.ConfigPrefs;

class CheckInitRedirect implements Runnable{
	final RegistCheckInitListener owner;
	private final String loginName;
	CheckInitRedirect(RegistCheckInitListener owner,String loginName){
		this.owner = owner;
		this.loginName = loginName;
	}
	@Override
	public void run() {
		ConfigPrefs.putString(owner.activity.getApplicationContext(), PrefKeys.LOGIN_NAME,
				loginName);
		owner.activity.finish();
	}
}
