/*
 * Fades and shrinks ViewPager pages as they move off centre. A page at position 0 is drawn at full
 * alpha and scale. A page one page or more to either side is drawn at half alpha and 90% scale.
 */
package com.jalvitro.parent.custom;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * viewpager切换时动画
 *
 */
public class MyPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        if (position < -1) {
            view.setAlpha(0.5f);
            view.setScaleX(0.9f);
            view.setScaleY(0.9f);
        } else if (position <= 1) {
            if (position < 0) {
                // This is a linear ramp toward the centre: at position -0.5, alpha is 0.75 and
                // scale is 0.95.
                view.setAlpha(0.5f + (1 + position) * 0.5f);
                view.setScaleX(0.9f + (1 + position) * (1 - 0.9f));
                view.setScaleY(0.9f + (1 + position) * (1 - 0.9f));
            } else {
                // This mirrors the left side: at position 0.25, alpha is 0.875 and scale is 0.975.
                view.setAlpha(0.5f + (1 - position) * 0.5f);
                view.setScaleX(0.9f + (1 - position) * (1 - 0.9f));
                view.setScaleY(0.9f + (1 - position) * (1 - 0.9f));
            }
        } else {//>1
            view.setAlpha(0.5f);
            view.setScaleX(0.9f);
            view.setScaleY(0.9f);
        }
    }
}
