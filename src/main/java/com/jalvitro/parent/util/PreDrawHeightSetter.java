package com.jalvitro.parent.util;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * Before the next draw, sets the TextView's height to the measured height of
 * the anchor view plus 11dp, if the anchor view's tag still matches.
 */
class PreDrawHeightSetter implements ViewTreeObserver.OnPreDrawListener {
    private final View anchorView;
    private final int expectedTag;
    private final TextView textView;
    private final Context context;

    final ExpandHelper owner;

    PreDrawHeightSetter(ExpandHelper expandHelper, View view, int i, TextView view1, Context context1) {
        owner = expandHelper;
        anchorView = view;
        expectedTag = i;
        textView = view1;
        context = context1;
    }

    @Override
    public boolean onPreDraw() {
        // Unregister first so the resize runs only once; returning true lets the pending draw go
        // ahead.
        anchorView.getViewTreeObserver().removeOnPreDrawListener(this);
        // Skips the resize if the anchor's tag has changed since registration; the tag must be an
        // Integer, and null throws here.
        boolean nil = expectedTag == ((Integer)anchorView.getTag()).intValue();
        if(nil) {
            textView.setHeight(anchorView.getMeasuredHeight() + new AndroidUtil().dpToPx(context, 11.0F));
        }
        return true;
    }
}
