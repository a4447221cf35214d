/*
 * Handler with no message handling of its own; RegistCheckInitListener uses it to post a delayed
 * redirect.
 */
package com.jalvitro.parent.activity;

import android.os.Handler;

class CheckInitHandler extends Handler{
	final RegistCheckInitListener owner;
	CheckInitHandler(RegistCheckInitListener owner){
		this.owner = owner;
	}
}
