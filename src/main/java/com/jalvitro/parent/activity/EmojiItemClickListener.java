/*
 * Handles taps on the picture grid. The cell just past the last picture opens the add-picture
 * popup, and any other cell opens the large-picture view at that index.
 */
package com.jalvitro.parent.activity;

import android.view.View;
import android.widget.AdapterView;

class EmojiItemClickListener implements AdapterView.OnItemClickListener {
    final CreatePrivateChatActivity activity;

    EmojiItemClickListener(CreatePrivateChatActivity createprivatechatactivity) {
        this.activity = createprivatechatactivity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        this.activity.displayUtil.restoreWindow(this.activity);
        this.activity.speakLayout.setVisibility(View.GONE);
        // Only the trailing add cell has a position equal to picList.size(). For example, with 2
        // pictures, position 2 is the add cell.
        if (position == this.activity.picList.size()) {
            this.activity.showAddPicPopup();
        } else {
            this.activity.showBigPic(this.activity.pivotX, this.activity.pivotY, this.activity.picList, position);
        }
    }
}
