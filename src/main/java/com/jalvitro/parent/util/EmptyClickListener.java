/*
 * A click listener that deliberately does nothing, kept with a reference to its
 * PullRefreshListView.
 */
package com.jalvitro.parent.util;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {
    final PullRefreshListView owner;

    EmptyClickListener(PullRefreshListView layout) {
        owner = layout;
    }

    @Override
    public void onClick(View v) {
        //本处无需做任何实现
    }
}
