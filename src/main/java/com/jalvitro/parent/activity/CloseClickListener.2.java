package com.jalvitro.parent.activity;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final RegistActivity activity;

    CloseClickListener(RegistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Closes the registration screen without setting a result.
        activity.finish();
    }
}
