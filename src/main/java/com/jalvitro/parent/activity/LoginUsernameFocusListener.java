/*
 * Counterpart of the password focus listener for the username field: iconView stays hidden while
 * this field or passwordEdit has focus, and reappears only when this field loses focus and
 * passwordEdit does not have it.
 */
package com.jalvitro.parent.activity;

import android.view.View;

class LoginUsernameFocusListener implements View.OnFocusChangeListener {

    final LoginActivity activity;

    LoginUsernameFocusListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            activity.iconView.setVisibility(View.GONE);
        } else if (activity.passwordEdit.hasFocus()) {
            activity.iconView.setVisibility(View.GONE);
        } else {
            activity.iconView.setVisibility(View.VISIBLE);
        }
    }
}
