/*
 * Shows a web page whose address comes from the launching intent, inside a CustomWebView with a
 * title bar, a load-progress bar and a tap-to-retry layer for when there is no network. initView
 * builds the views, wires the web view's clients and script bridge, then calls loadAdPage.
 * loadAdPage either loads the url or swaps in the retry layer, and it stores the share fields.
 * When the page's script calls the bridge named android_share, a share sheet is built from those
 * stored fields. The pause, resume and destroy hooks from BaseActivity are forwarded to the web
 * view.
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
import com.jalvitro.parent.util.ShareHelper;
import com.jalvitro.parent.util.ToastManager;

public class AdActivity extends BaseActivity {
    private TextView titleView;
    private RelativeLayout webContainer;
    private ProgressBar progressBar;
    private ViewGroup reloadLayer;
    private CustomWebView webView;

    private String shareUrl;// 分享链接
    private String shareTitle;// 分享标题
    private String shareContent;// 分享内容
    private String shareImg;// 分享图片

    /**
     * Must run after initView has bound the views and created webView, because it touches all
     * four. Only a non-null title replaces the title text, but shareTitle is stored even when it
     * is null. The img, shareUrl and shareContent extras are read after the load branch, so they
     * are stored whether or not the network check passed. A later share reads all four values from
     * the fields.
     */
    public void loadAdPage() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("shareTitle");
        shareTitle = title;
        if (title != null) {
            this.titleView.setText(title);
        }
        // With no network, the web container and the progress bar are hidden and the reload layer
        // is shown. Tapping that layer repeats this same check and load.
        if (NetworkChecker.isNetworkAvailable(getApplicationContext())) {
            this.webContainer.setVisibility(View.VISIBLE);
            this.progressBar.setVisibility(View.VISIBLE);
            this.reloadLayer.setVisibility(View.GONE);
            // The url is read from the intent again rather than cached, so every retry loads the
            // address the activity was started with.
            String url = getIntent().getStringExtra("url");
            this.webView.loadUrl(url);
        } else {
            ToastManager.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.no_network));
            this.webContainer.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.GONE);
            this.reloadLayer.setVisibility(View.VISIBLE);
        }
        shareImg = intent.getStringExtra("img");
        shareUrl = intent.getStringExtra("shareUrl");
        shareContent = intent.getStringExtra("shareContent");
    }

    @Override // com.jalvitro.parent.activity.BaseActivity
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_ad_detail);

        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                AdActivity.this.finish();
            }
        });
        this.titleView = (TextView) findViewById(R.id.tv_center);
        this.webContainer = (RelativeLayout) findViewById(R.id.rl_webview);
        this.reloadLayer = (ViewGroup) findViewById(R.id.layer_reload);
        // Repeats the load branch of loadAdPage without the title and share extras. The return
        // stops the no-network branch from running after a load has started.
        this.reloadLayer.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                if (NetworkChecker.isNetworkAvailable(AdActivity.this.getApplicationContext())) {
                    AdActivity.this.webContainer.setVisibility(View.VISIBLE);
                    AdActivity.this.progressBar.setVisibility(View.VISIBLE);
                    AdActivity.this.reloadLayer.setVisibility(View.GONE);
                    String url = AdActivity.this.getIntent().getStringExtra("url");
                    AdActivity.this.webView.loadUrl(url);
                    return;
                }
                ToastManager.getInstance().showShortToast(AdActivity.this.getApplicationContext(), AdActivity.this.getResources().getString(R.string.no_network));
                AdActivity.this.webContainer.setVisibility(View.GONE);
                AdActivity.this.progressBar.setVisibility(View.GONE);
                AdActivity.this.reloadLayer.setVisibility(View.VISIBLE);
            }
        });
        // progressBar is bound after the reload listener is set. This works because the listener
        // only reads it when tapped, after initView has finished.
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar4);
        // The web view is built in code and added to the container, so it takes its bounds from
        // that container.
        this.webView = new CustomWebView(this);
        this.webContainer.addView(this.webView);
        this.webView.addJsInteractive(new CustomWebView.JsInterface() {
            @Override // com.jalvitro.parent.custom.CustomWebView.JsInterface
            public void onMessage(String message) {
                // Posting to the web view runs the share on the UI thread, whatever thread
                // delivered the message. The message text is not read: every call shares the
                // fields stored by loadAdPage.
                AdActivity.this.webView.post(new Runnable() {
                    @Override
                    public void run() {
                        new ShareHelper(AdActivity.this).share(AdActivity.this.shareTitle, AdActivity.this.shareContent, AdActivity.this.shareUrl, AdActivity.this.shareImg);
                    }
                });
            }

            @Override // com.jalvitro.parent.custom.CustomWebView.JsInterface
            public String getName() {
                // The name under which the bridge is exposed to page script.
                return "android_share";
            }
        });
        this.webView.setClient(new WebViewClient() {
            @Override // android.webkit.WebViewClient
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false for a null url lets the WebView handle it in its default way.
                if (url == null) {
                    return false;
                }
                // http and https links load in this same view and are consumed. Any other scheme,
                // for example tel: or mailto:, is handed to the system as an ACTION_VIEW intent.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                    return true;
                }
                // If no app can open the scheme, startActivity throws and the exception is
                // swallowed. True is still returned, so the web view never tries to load that url
                // itself.
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    AdActivity.this.startActivity(intent);
                } catch (Exception ignored) {
                }
                return true;
            }
        }, new WebChromeClient() {
            @Override // android.webkit.WebChromeClient
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden once progress passes 60 (for example, at 61 it disappears). It
                // shows again whenever a load reports 60 or less.
                if (newProgress > 60) {
                    AdActivity.this.progressBar.setVisibility(View.GONE);
                } else {
                    AdActivity.this.progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        loadAdPage();
    }

    @Override // com.jalvitro.parent.activity.BaseActivity
    public void onDestroyPage() {
        super.onDestroyPage();
        // Frees the web view's resources, so it must not be used after this call.
        this.webView.destroy();
    }

    @Override // com.jalvitro.parent.activity.BaseActivity
    public void onResumePage() {
        super.onResumePage();
        // Resumes the web view's processing that onPausePage paused.
        this.webView.onResume();
    }

    @Override // com.jalvitro.parent.activity.BaseActivity
    public void onPausePage() {
        super.onPausePage();
        // Pauses the web view's processing while the page is hidden; onResumePage undoes this.
        this.webView.onPause();
    }

    /**
     * Left empty, so no page-view statistic is sent for this screen.
     */
    @Override // com.jalvitro.parent.activity.BaseActivity
    public void trackPageView(Context context) {
    }
}
