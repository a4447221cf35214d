/*
 * Shows the web page named by the "url" extra in a CustomWebView, with a back button and a
 * progress bar. The web view is built in code and added to the layout's container. BaseActivity's
 * hooks drive the screen: initView creates the view and its clients, and loadUrlFromIntent loads
 * the URL. The pause, resume and destroy hooks pass through to the web view and record the page
 * with Umeng and StatisticsReporter.
 */
package com.jalvitro.parent.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jalvitro.parent.R;
import com.jalvitro.parent.custom.CustomWebView;
import com.jalvitro.parent.request.StatisticsReporter;
import com.umeng.analytics.MobclickAgent;

public class ModifyGradeActivity extends BaseActivity {

    private RelativeLayout backLayout;
    private RelativeLayout webContainer;
    private CustomWebView webView;
    private ProgressBar progressBar;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_modify_grade);

        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webContainer = (RelativeLayout) findViewById(R.id.rl_webview);

        progressBar = (ProgressBar) findViewById(R.id.progressBar4);

        webView = new CustomWebView(this);
        webContainer.addView(webView);
        webView.setClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false for a null URL leaves it to the WebView's own handling.
                if (url == null) {
                    return false;
                }

                // Other schemes, such as "tel:" or "mailto:", go to ACTION_VIEW. If no app takes
                // the intent, the exception is caught and false lets the WebView try the URL. http
                // and https URLs load in this same view.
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
                // The bar hides once progress passes 60: a value of 45 shows it and 61 hides it.
                if (newProgress > 60){
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onDestroyPage() {
        super.onDestroyPage();

        // Releases the web view that initView created.
        webView.destroy();
    }

    @Override
    public void onPausePage() {
        super.onPausePage();
        MobclickAgent.onPageStart("ModifyGradeActivity");
        webView.onPause();
    }

    @Override
    public void trackPageView(Context context) {
        new StatisticsReporter().reportPage(context, "modify grade");
    }

    @Override
    public void onResumePage() {
        super.onResumePage();
        MobclickAgent.onPageEnd("ModifyGradeActivity");
        webView.onResume();
    }

    @Override
    public void loadUrlFromIntent() {
        super.loadUrlFromIntent();
        String url = getIntent().getStringExtra("url");
        // Relies on the web view created in initView, so it must run after it.
        webView.loadUrl(url);
    }
}
