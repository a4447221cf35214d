/*
 * Keeps every link navigation inside the same WebView: the URL is loaded into the view itself and
 * true is returned, so the WebView does not handle it further.
 */
package com.jalvitro.parent.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class InformationDetailWebViewClient extends WebViewClient {

    final InformationDetailActivity activity;

    InformationDetailWebViewClient(InformationDetailActivity informationDetailActivity) {
        this.activity = informationDetailActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        webView.loadUrl(str);
        return true;
    }
}
