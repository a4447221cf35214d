/*
 * Formats the phone field of ChangePhoneNumberActivity while the user types, delegating to
 * PhoneTextUtil. Only onTextChanged acts, and the branch depends on how many characters were
 * inserted or removed.
 */
package com.jalvitro.parent.activity;

import android.text.Editable;

import com.jalvitro.parent.custom.DelegatingTextWatcher;
import com.jalvitro.parent.util.PhoneTextUtil;

class PhoneNumberFormatWatcher implements DelegatingTextWatcher.TextChangeListener
{
	final ChangePhoneNumberActivity activity;
	
	PhoneNumberFormatWatcher(ChangePhoneNumberActivity owner)
	{
		this.activity = owner;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		//判断字符串中是否包含空格
		if(s.toString().contains(" ") || count!=11)
		{
			// A one-character insert is formatted around the cursor at start, and a one-character
			// deletion reformats the whole text. Other multi-character edits are left as typed.
			if(count == 1)
			{//输入一个字符时
				PhoneTextUtil.formatPhoneAtCursor(start, s.toString(), activity.phoneEdit);
			}
			else if(before == 1)
			{//删除一个字符
				PhoneTextUtil.formatPhoneText(s.toString(), activity.phoneEdit);
			}
		}
		//输入11位手机号码，直接格式化
		else
		{
			// Pasting 11 characters with no spaces, such as 13800138000, formats the whole number
			// at once and moves the cursor to the end.
			activity.phoneEdit.setText(PhoneTextUtil.formatPhone(activity.getApplicationContext(), s.toString()));
			activity.phoneEdit.setSelection(activity.phoneEdit.getText().toString().length());
		}
	}
	@Override
	public void onBeforeTextChanged(CharSequence s, int start, int count, int after)
	{
		
	}
	@Override
	public void onAfterTextChanged(Editable s)
	{
		
	}
}
