/*
 * Clears focus from the chat content field on each touch-down on the attached view. It returns
 * false so the view still handles the event normally.
 */
package com.jalvitro.parent.activity;

import android.view.MotionEvent;
import android.view.View;

class InputClearFocusTouchListener implements View.OnTouchListener {
    final CreatePrivateChatActivity activity;

    InputClearFocusTouchListener(CreatePrivateChatActivity createprivatechatactivity) {
        this.activity = createprivatechatactivity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.performClick();
        switch (event.getAction()) {
            // Action 0 is MotionEvent.ACTION_DOWN; moves and ups do nothing.
            case 0:
                this.activity.contentEdit.clearFocus();
                break;
        }
        return false;
    }
}
