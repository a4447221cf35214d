/*
 * Click listener for one image in SysManagerActivity's grid adapter. It opens the enlarged view at
 * the last recorded touch point, starting at this image's index.
 */
package com.jalvitro.parent.activity;

import android.view.View;

class PopupClickListener implements View.OnClickListener {
    final SysManagerActivity.ImageGridAdapter owner;
    private final int index;

    PopupClickListener(SysManagerActivity.ImageGridAdapter owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        owner.activity.showBigPic(owner.activity.pivotX, owner.activity.pivotY, owner.images, index);
    }
}
