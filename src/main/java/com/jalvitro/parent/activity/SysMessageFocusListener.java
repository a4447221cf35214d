/*
 * Focus listener for the message input. When the input gains focus while the expression panel is
 * open, it hides the panel, records it as hidden and resets the toggle icon.
 */
package com.jalvitro.parent.activity;

import android.view.View;

import com.jalvitro.parent.R;

class SysMessageFocusListener implements View.OnFocusChangeListener {
    final CreateSysMessageActivity activity;

    SysMessageFocusListener(CreateSysMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus, or gaining it while the panel is already hidden, changes nothing.
        if (hasFocus && !this.activity.expressionHidden) {
            this.activity.expressionHidden = true;
            this.activity.expressionLayout.setVisibility(View.GONE);
            this.activity.expressionToggle.setImageResource(R.drawable.icon_expression);
        }
    }
}
