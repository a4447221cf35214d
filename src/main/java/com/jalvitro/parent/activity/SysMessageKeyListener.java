package com.jalvitro.parent.activity;

import android.view.KeyEvent;
import android.view.View;

import com.jalvitro.parent.util.PhoneTextUtil;

class SysMessageKeyListener implements View.OnKeyListener {
    final CreateSysMessageActivity activity;

    SysMessageKeyListener(CreateSysMessageActivity activity) {
        this.activity = activity;
    }

    // On backspace, removes a trailing emoji tag "[...]" as a whole
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of KEYCODE_DEL is handled. Returning false lets the EditText
        // delete one character as usual.
        if (event.getAction() != KeyEvent.ACTION_DOWN || event.getKeyCode() != KeyEvent.KEYCODE_DEL) {
            return false;
        }
        String str = this.activity.contentEdit.getText().toString();
        if (str.endsWith("]")) {
            int leftIndex = str.lastIndexOf("[");
            // Text ending in "]" without a recognised tag falls through to the normal
            // one-character delete.
            if (leftIndex < 0 || !PhoneTextUtil.isEmojiTag(str.substring(leftIndex, str.length()))) {
                return false;
            }
            str = str.substring(0, leftIndex);
            this.activity.contentEdit.setText(str);
            this.activity.contentEdit.setSelection(str.length());
            // Returning true stops the default backspace from also removing a character.
            return true;
        }
        return false;
    }
}
