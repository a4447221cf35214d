/*
 * Click handler that closes the owning UrlActivity by calling finish, whichever view was clicked.
 */
package com.jalvitro.parent.activity;

import android.view.View;

class FinishOnClick implements View.OnClickListener
{
	final  UrlActivity activity;
	
	FinishOnClick(UrlActivity owner)
	{
		this.activity = owner;
	}
	
	@Override
	public void onClick(View v)
	{
		activity.finish();
	}
}
