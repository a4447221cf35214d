/*
 * One-shot global layout listener that copies an anchor view's measured height into a TextView's
 * layout params. It unregisters itself before doing the work, so it runs only after the first
 * layout pass. The TextView must sit in a FrameLayout, or the params cast fails.
 */
package com.jalvitro.parent.util;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 将文本控件的高度设置成与指定控件一致
 */
class HeightSyncListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View anchorView;
    private final TextView targetTextView;

    HeightSyncListener(View anchorView, TextView targetTextView) {
        this.anchorView = anchorView;
        this.targetTextView = targetTextView;
    }

    @Override
    public void onGlobalLayout() {
        anchorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        int height = anchorView.getMeasuredHeight();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) targetTextView.getLayoutParams();
        params.height = height;
        targetTextView.setLayoutParams(params);
    }
}
