/*
 * Removes the copy bubble from the chat screen when the list reports scroll state 1, and clears
 * copyTip so a later long press starts fresh.
 */
package com.jalvitro.parent.activity;

import com.jalvitro.parent.util.PullRefreshListView;

class PullRefreshStateListener implements PullRefreshListView.ScrollStateListener {
    final PrivateChatActivity activity;
    
    PullRefreshStateListener(final PrivateChatActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onScrollState(final int state) {
        if (state == 1 && this.activity.copyTip != null) {
            this.activity.rootView.removeView(this.activity.copyTip);
            this.activity.copyTip = null;
        }
    }
} // end class PullRefreshStateListener
