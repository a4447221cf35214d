/*
 * Runs after each edit of the password field. It shows the eye toggle layout whenever there is
 * text. It enables the login button only when the password is longer than five characters and the
 * phone field holds exactly 13 characters.
 */
package com.jalvitro.parent.activity;

import android.text.Editable;
import android.view.View;

import com.jalvitro.parent.R;
import com.jalvitro.parent.custom.DelegatingTextWatcher;

class PasswordTextCallback implements DelegatingTextWatcher.TextChangeListener {

	final LoginActivity activity;

	PasswordTextCallback(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void onBeforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onAfterTextChanged(Editable s) {

		if (s.length() > 0) {
			activity.eyeLayout.setVisibility(View.VISIBLE);
		} else {
			activity.eyeLayout.setVisibility(View.GONE);
		}

		// Mirrors the rule in PhoneTextCallback, so an edit to either field re-evaluates the
		// button. Example: a 6-character password enables the button in white, while a 5-character
		// one leaves it disabled in half-transparent white.
		if (s.length() > 5
				&& activity.phoneEdit.getText().toString().length() == 13) {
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
