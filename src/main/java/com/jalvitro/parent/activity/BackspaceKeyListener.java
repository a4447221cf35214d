/*
 * Intercepts the delete key on the chat activity's content field so that a trailing bracketed
 * emoji tag is removed in one press. Every other case returns false, and the field deletes one
 * character as usual.
 */
package com.jalvitro.parent.activity;

import android.view.KeyEvent;
import android.view.View;

import com.jalvitro.parent.util.PhoneTextUtil;

class BackspaceKeyListener implements View.OnKeyListener {
    final CreatePrivateChatActivity activity;

    BackspaceKeyListener(CreatePrivateChatActivity createprivatechatactivity) {
        this.activity = createprivatechatactivity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down of the delete key is handled; key-ups and all other keys pass through.
        if (event.getAction() != KeyEvent.ACTION_DOWN || event.getKeyCode() != KeyEvent.KEYCODE_DEL) {
            return false;
        }
        String tag;
        String content = this.activity.contentEdit.getText().toString();
        if (content.endsWith("]")) {
            int tagIndex = content.lastIndexOf("[");
            if (tagIndex < 0) {
                return false;
            }
            tag = content.substring(tagIndex, content.length());
            // deletes a whole emoji tag instead of only its last character
            if (PhoneTextUtil.isEmojiTag(tag)) {
                content = content.substring(0, tagIndex);
                this.activity.contentEdit.setText(content);
                // Puts the cursor back at the new end after the text is replaced. Returning true
                // consumes the key so the default delete does not also remove a character.
                this.activity.contentEdit.setSelection(content.length());
                return true;
            }
            return false;
        }
        return false;
    }
}
