/*
 * Hides LoginActivity's iconView while the password field or phoneEdit has focus, and shows it
 * again only when the password field loses focus while phoneEdit is also unfocused.
 */
package com.jalvitro.parent.activity;

import android.view.View;

class LoginPasswordFocusListener implements View.OnFocusChangeListener {

    final LoginActivity activity;

    LoginPasswordFocusListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            activity.iconView.setVisibility(View.GONE);
        } else if (activity.phoneEdit.hasFocus()) {
            activity.iconView.setVisibility(View.GONE);
        } else {
            activity.iconView.setVisibility(View.VISIBLE);
        }
    }
}
