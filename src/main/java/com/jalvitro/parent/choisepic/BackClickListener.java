/*
 * Click handler for the back control that closes the picker activity without setting a result.
 */
package com.jalvitro.parent.choisepic;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final ImageGridActivity activity;

    BackClickListener(ImageGridActivity activity) {
        this.activity=activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
