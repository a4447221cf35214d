package com.jalvitro.parent.activity;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RadioGroup;

/**
 * Ends the shrinking animation of a big-picture viewer: the viewer is hidden and its page dots are
 * removed, since the next opening adds one dot per picture again.
 */
class BigPicHideListener implements Animation.AnimationListener {
    private final View bigPicView;
    private final RadioGroup indicator;

    BigPicHideListener(PrivateChatActivity activity) {
        this.bigPicView = activity.bigPicView;
        this.indicator = activity.bigPicIndicator;
    }

    BigPicHideListener(CreatePrivateChatActivity activity) {
        this.bigPicView = activity.bigPicView;
        this.indicator = activity.bigPicIndicator;
    }

    BigPicHideListener(CreateSysMessageActivity activity) {
        this.bigPicView = activity.bigPicLayer;
        this.indicator = activity.bigPicIndicator;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        bigPicView.setVisibility(View.GONE);
        indicator.removeAllViews();
    }
}
