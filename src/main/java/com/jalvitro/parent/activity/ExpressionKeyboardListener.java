/*
 * Connects the expression keyboard to the chat content field. A chosen emoji string is appended at
 * the end, and the keyboard's delete removes either a whole trailing emoji tag or a single final
 * character.
 */
package com.jalvitro.parent.activity;

import com.jalvitro.parent.util.ExpressionPagerAdapter;
import com.jalvitro.parent.util.PhoneTextUtil;

class ExpressionKeyboardListener implements ExpressionPagerAdapter.ExpressionListener {
    final CreatePrivateChatActivity activity;

    ExpressionKeyboardListener(CreatePrivateChatActivity createprivatechatactivity) {
        this.activity = createprivatechatactivity;
    }

    @Override
    public void onExpressionSelected(String emoji) {
        this.activity.contentEdit.append(emoji);
    }

    @Override
    public void onDelete() {
        String content = this.activity.contentEdit.getText().toString();
        if (content.endsWith("]")) {
            int tagIndex = content.lastIndexOf("[");
            // a trailing emoji tag like "[xx]" is removed as a whole
            if (tagIndex >= 0 && PhoneTextUtil.isEmojiTag(content.substring(tagIndex, content.length()))) {
                content = content.substring(0, tagIndex);
            } else {
                // A trailing "]" that is not part of a recognised tag is trimmed like any other
                // character.
                content = content.substring(0, content.length() - 1);
            }
        } else if (content.length() > 0) {
            content = content.substring(0, content.length() - 1);
        }
        this.activity.contentEdit.setText(content);
        // Keeps the cursor at the end after the text is replaced.
        this.activity.contentEdit.setSelection(content.length());
    }
}
