/*
 * Expression panel listener for the system message input. A chosen emoji string is appended to the
 * text. The panel's delete key trims the end of the text, and the cursor then moves back to the
 * end.
 */
package com.jalvitro.parent.activity;

import com.jalvitro.parent.util.ExpressionPagerAdapter;
import com.jalvitro.parent.util.PhoneTextUtil;

class SysMessageInputListener implements ExpressionPagerAdapter.ExpressionListener {
    final CreateSysMessageActivity activity;

    SysMessageInputListener(CreateSysMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onExpressionSelected(String emoji) {
        this.activity.contentEdit.append(emoji);
    }

    // Removes a whole emoji tag "[...]" at the end, otherwise a single character
    @Override
    public void onDelete() {
        String str = this.activity.contentEdit.getText().toString();
        // For example, with "hi[smile]", if isEmojiTag accepts "[smile]" the result is "hi".
        // Otherwise only the closing bracket is dropped.
        if (str.endsWith("]")) {
            int leftIndex = str.lastIndexOf("[");
            if (leftIndex >= 0 && PhoneTextUtil.isEmojiTag(str.substring(leftIndex, str.length()))) {
                str = str.substring(0, leftIndex);
            } else {
                str = str.substring(0, str.length() - 1);
            }
        } else if (str.length() > 0) {
            // The length check leaves empty text unchanged.
            str = str.substring(0, str.length() - 1);
        }
        // Replacing the whole text resets the cursor, so setSelection moves it back to the end.
        this.activity.contentEdit.setText(str);
        this.activity.contentEdit.setSelection(str.length());
    }
}
