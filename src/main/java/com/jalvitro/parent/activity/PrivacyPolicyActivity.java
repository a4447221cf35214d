/*
 * Shows a titled web page from the "title" and "url" extras, but only when the device is online.
 * initView builds the web view and then calls loadContent. loadContent either loads the URL or,
 * when offline, hides the page and shows a reload layer; tapping that layer repeats the same check
 * and load. This screen's own onReady and trackPageView overrides do nothing.
 */
package com.jalvitro.parent.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.parent.R;
import com.jalvitro.parent.custom.CustomWebView;
import com.jalvitro.parent.task.NetworkChecker;
import com.jalvitro.parent.util.ToastManager;

public class PrivacyPolicyActivity extends BaseActivity {

    private RelativeLayout backLayout;

    private TextView titleView;

    private RelativeLayout webContainer;
    private CustomWebView webView;
    private ProgressBar progressBar;

    /**
     * After every load attempt, exactly one of webContainer and this layer is visible: the
     * container when online, the layer when offline.
     */
    private ViewGroup reloadLayer;

    @Override
    public void initView() {
        super.initView();

        setContentView(R.layout.activity_privacy_policy);

        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = (TextView) findViewById(R.id.tv_center);

        webContainer = (RelativeLayout) findViewById(R.id.rl_webview);

        reloadLayer = (ViewGroup) findViewById(R.id.layer_reload);
        reloadLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener uses progressBar, which is assigned a few lines later. That works
                // because no tap can arrive before initView returns.
                if (NetworkChecker.isNetworkAvailable(getApplicationContext())) {
                    webContainer.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    reloadLayer.setVisibility(View.GONE);
                    // The URL is read from the intent again on each retry.
                    String url = getIntent().getStringExtra("url");
                    webView.loadUrl(url);
                } else {
                    ToastManager.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.no_network));
                    webContainer.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    reloadLayer.setVisibility(View.VISIBLE);
                }
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar4);

        webView = new CustomWebView(this);
        webContainer.addView(webView);
        webView.setClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null) {
                    return false;
                }

                // Non-web schemes go to an app that handles ACTION_VIEW; if none exists, the URL
                // falls back to the WebView.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                }

                view.loadUrl(url);
                return true;
            }
        }, new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Loading progress runs from 0 to 100, and the bar hides once it passes 60.
                if (newProgress > 60){
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        // Runs last because it needs titleView, webContainer, reloadLayer, progressBar and webView
        // already set.
        loadContent();
    }

    @Override
    public void onDestroyPage() {
        super.onDestroyPage();

        webView.destroy();
    }

    @Override
    public void onPausePage() {
        super.onPausePage();
        webView.onPause();
    }

    @Override
    public void onResumePage() {
        super.onResumePage();
        webView.onResume();
    }

    public void loadContent() {
        String title = getIntent().getStringExtra("title");
        // A null title keeps whatever title the layout shows.
        if (title != null) {
            titleView.setText(title);
        }

        // The network check happens only here and on a reload tap, so losing the connection after
        // loading does not bring the layer back.
        if (NetworkChecker.isNetworkAvailable(getApplicationContext())) {
            webContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            reloadLayer.setVisibility(View.GONE);
            String url = getIntent().getStringExtra("url");
            webView.loadUrl(url);
        } else {
            ToastManager.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.no_network));
            webContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            reloadLayer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReady() {
    }

    /**
     * Left empty, so this override sends nothing to StatisticsReporter.
     */
    @Override
    public void trackPageView(Context context) {
    }
}
