/*
 * Hides the voice-switch control while the chat content field holds any text and shows it again
 * once the field is empty. The check runs after each edit; the before and during callbacks are
 * empty.
 */
package com.jalvitro.parent.activity;

import android.text.Editable;

import android.view.View;
import com.jalvitro.parent.custom.DelegatingTextWatcher;

class ChatInputTextWatcher implements DelegatingTextWatcher.TextChangeListener {
    final CreatePrivateChatActivity activity;

    ChatInputTextWatcher(CreatePrivateChatActivity createprivatechatactivity) {
        this.activity = createprivatechatactivity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onAfterTextChanged(Editable s) {
        // Example: typing "a" hides the switch, and deleting that character shows it again.
        if (s.length() > 0) {
            this.activity.voiceSwitch.setVisibility(View.GONE);
        } else {
            this.activity.voiceSwitch.setVisibility(View.VISIBLE);
        }
    }
}
