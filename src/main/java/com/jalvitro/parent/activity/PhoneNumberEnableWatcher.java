/*
 * Text listener on the phone field of ChangePhoneNumberActivity. It enables the change button with
 * white text once the field holds any character, and disables it with half-transparent white text
 * when the field is empty.
 */
package com.jalvitro.parent.activity;

import android.text.Editable;

import com.jalvitro.parent.R;
import com.jalvitro.parent.custom.DelegatingTextWatcher;

class PhoneNumberEnableWatcher implements DelegatingTextWatcher.TextChangeListener
{
	final ChangePhoneNumberActivity activity;
	
	PhoneNumberEnableWatcher(ChangePhoneNumberActivity owner)
	{
		this.activity = owner;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		
	}
	@Override
	public void onBeforeTextChanged(CharSequence s, int start, int count, int after)
	{
		
	}
	@Override
	public void onAfterTextChanged(Editable s)
	{
		// Only the length is checked, so a single digit or a lone space is enough to enable the
		// button.
		if(s.length() > 0)
		{
			activity.changeButton.setEnabled(true);
			activity.changeButton.setTextColor(activity.getResources().getColor(R.color.white));
		}
		else
		{
			activity.changeButton.setEnabled(false);
			activity.changeButton.setTextColor(activity.getResources().getColor(R.color.white_alpha_half));
		}
	}
}
