/*
 * Requests a registration code for the entered phone number.
 */
package com.jalvitro.parent.activity;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {
    final RegistActivity activity;

    SubmitClickListener(RegistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        // The button is disabled at once, so repeated taps cannot fire more requests until it is
        // enabled again.
        view.setEnabled(false);
        // Spaces from the formatted field are stripped: for example, "123 4567 8901" becomes
        // "12345678901".
        String mobilePhone = activity.phoneEdit.getText().toString().replaceAll(" ", "");
        activity.requestRegistCode(mobilePhone);
    }
}
