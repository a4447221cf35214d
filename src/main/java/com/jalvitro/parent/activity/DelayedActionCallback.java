/*
 * Tap listener on the enlarged image in SysManagerActivity. A tap hides the image at the stored
 * grid row and column, but only while bigPicShowing is true.
 */
package com.jalvitro.parent.activity;

import com.jalvitro.parent.custom.ZoomImageView;

class DelayedActionCallback implements ZoomImageView.OnTapListener {
    final SysManagerActivity activity;
    private final int row;
    private final int column;

    DelayedActionCallback(SysManagerActivity activity, int row, int column) {
        this.activity = activity;
        this.row = row;
        this.column = column;
    }

    @Override
    public void onTap() {
        if (activity.bigPicShowing) {
            activity.hideBigPic(row, column);
        }
    }
}
