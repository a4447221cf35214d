/*
 * Opens the activity's image browser on the image at the index bound to this menu item, using
 * helper.imageUrls and the activity's pivotX and pivotY.
 */
package com.jalvitro.parent.activity;

import android.view.View;

class MenuClickListener implements View.OnClickListener {
    final MessageDetailActivity.PopupMenuHelper helper;
    private final int index;

    MenuClickListener(MessageDetailActivity.PopupMenuHelper helper, int index) {
        this.helper = helper;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        helper.activity.showImageBrowser(helper.activity.pivotX, helper.activity.pivotY, helper.imageUrls, index);
    }
} // end class MenuClickListener
