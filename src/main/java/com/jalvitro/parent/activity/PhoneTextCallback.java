/*
 * Formats the phone field during each change and re-evaluates the login button afterwards. It
 * chooses one of three PhoneTextUtil routines. Eleven characters arriving at once without spaces
 * are formatted as a whole number. A single inserted character is formatted at the cursor. One
 * removed character triggers a full re-format. After the edit it toggles the clear layout and
 * applies the same button rule as PasswordTextCallback.
 */
package com.jalvitro.parent.activity;

import android.text.Editable;
import android.view.View;

import com.jalvitro.parent.R;
import com.jalvitro.parent.custom.DelegatingTextWatcher;
import com.jalvitro.parent.util.PhoneTextUtil;

class PhoneTextCallback implements DelegatingTextWatcher.TextChangeListener {
	final LoginActivity activity;

	PhoneTextCallback(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// An 11-character change with no space means a plain number arrived in one step. The
		// cursor is moved to the end because setText resets the selection.
		if (!s.toString().contains(" ")
				&& count == 11) {
			activity.phoneEdit.setText(PhoneTextUtil.formatPhone(
					activity.getApplicationContext(), s.toString()));
			activity.phoneEdit.setSelection(activity.phoneEdit.getText()
					.toString().length());
		} else if (count == 1) {
			PhoneTextUtil.formatPhoneAtCursor(start, s.toString(),
					activity.phoneEdit);
		} else if (before == 1) {
			PhoneTextUtil.formatPhoneText(s.toString(), activity.phoneEdit);
		}
	}

	@Override
	public void onBeforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onAfterTextChanged(Editable s) {
		if (s.length() > 0) {
			activity.deleteLayout.setVisibility(View.VISIBLE);
		} else {
			activity.deleteLayout.setVisibility(View.GONE);
		}

		// 格式化后的手机号为 13 位（含两个空格），密码需多于 5 位
		if (s.length() == 13
				&& activity.passwordEdit.getText().toString().length() > 5) {
			activity.loginButton.setEnabled(true);
			activity.loginButton.setTextColor(activity.getResources().getColor(
					R.color.white));
		} else {
			activity.loginButton.setEnabled(false);
			activity.loginButton.setTextColor(activity.getResources().getColor(
					R.color.white_alpha_half));
		}
	}

}
