/*
 * When the chat content field gains focus, this closes whichever input panel is open. The
 * expression panel is hidden and the toggle's expression icon restored. The voice speak layout and
 * its audio panel are hidden and the toggle button shown. Losing focus changes nothing.
 */
package com.jalvitro.parent.activity;

import android.view.View;

import com.jalvitro.parent.R;

class InputFocusChangeListener implements View.OnFocusChangeListener {
    final CreatePrivateChatActivity activity;

    InputFocusChangeListener(CreatePrivateChatActivity createprivatechatactivity) {
        this.activity = createprivatechatactivity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (!this.activity.expressionHidden) {
                this.activity.expressionHidden = true;
                this.activity.expressionPanel.setVisibility(View.GONE);
                this.activity.toggleButton.setImageResource(R.drawable.icon_expression);
            }
            // 0 is View.VISIBLE.
            if (this.activity.speakLayout.getVisibility() == 0) {
                this.activity.audioPanelLayout.setVisibility(View.GONE);
                this.activity.speakLayout.setVisibility(View.GONE);
                this.activity.toggleButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
