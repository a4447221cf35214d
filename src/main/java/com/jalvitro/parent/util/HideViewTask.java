/*
 * Runnable that sets the given view INVISIBLE, so it keeps its layout space but is not drawn.
 */
package com.jalvitro.parent.util;

import android.view.View;

class HideViewTask implements Runnable {
    private final View view;

    HideViewTask(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setVisibility(View.INVISIBLE);
    }
}
