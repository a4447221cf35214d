package com.jalvitro.parent.activity;

import com.jalvitro.parent.util.PullRefreshListView;

/**
 * Removes the copy bubble when scrolling starts.
 */
class PullRefreshStateListener implements PullRefreshListView.ScrollStateListener {
    final SysManagerActivity activity;

    PullRefreshStateListener(SysManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(int scrollState) {
        // On scroll state 1 the bubble is removed and the field cleared, so the next long press
        // starts fresh.
        if (scrollState == 1) {
            if (activity.bigPicImage != null) {
                activity.rootView.removeView(activity.bigPicImage);
                activity.bigPicImage = null;
            }
        }
    }
}
