/*
 * Switches InformationDetailActivity's progress bar on WebView load progress: hidden once progress
 * passes 60, shown otherwise.
 */
package com.jalvitro.parent.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class InformationDetailChromeClient extends WebChromeClient {

    final InformationDetailActivity activity;

    InformationDetailChromeClient(InformationDetailActivity informationDetailActivity) {
        this.activity = informationDetailActivity;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        // At a progress of 60 the bar is visible and at 61 it is gone; a new load that reports low
        // progress shows it again.
        if (newProgress > 60) {
            this.activity.progressBar.setVisibility(View.GONE);
        } else {
            this.activity.progressBar.setVisibility(View.VISIBLE);
        }
    }
}
