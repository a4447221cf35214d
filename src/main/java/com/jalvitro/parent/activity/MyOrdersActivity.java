/*
 * Hosts the order list page in a CustomWebView and lets it start payments. loadUrlFromIntent
 * registers payReceiver for two pay-callback actions and loads the saved or default orders URL.
 * Page scripts send messages through the "jsBridge" interface; while webView.flag is 4, a message
 * is read as an order and passed to submitPayment. submitPayment calls PayApi.createOrder and, on
 * a usable reply, hands the response data to PayConstants.startPay. Payment results arrive later
 * as broadcasts, which payReceiver turns into a page load or a gotoPayResult script call.
 */
package com.jalvitro.parent.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import androidx.core.content.ContextCompat;

import com.jalvitro.parent.R;
import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.config.AppConfig;
import com.jalvitro.parent.custom.CustomWebView;
import com.jalvitro.parent.request.PayApi;
import com.jalvitro.parent.request.StatisticsReporter;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.ResponseErrorUtil;
import com.jalvitro.parent.util.ToastManager;
import com.jalvitro.parent.wxapi.PayConstants;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class MyOrdersActivity extends BaseActivity {

    /**
     * Static, so every instance of this screen shares it. Submission is skipped while it is true.
     * It is cleared when a request ends with no network or with any result.
     */
    private static boolean isPaying = false;
    private CustomWebView webView;
    private ProgressBar progressBar;

    /**
     * Sends the device id and the current time in whole seconds, so 1234567 ms becomes 1234. The
     * callbacks report progress and outcome with toasts.
     */
    private void submitPayment(String advertisementsId, String companyId, String totalFee, String resourcesId, String orderNumber, String orderSource) {
        new PayApi(this).createOrder(
                advertisementsId,
                new AndroidUtil().getDeviceId(this),
                (int) (System.currentTimeMillis() / 1000),
                companyId,
                totalFee,
                resourcesId,
                orderNumber,
                orderSource,
                new PayApi.PayCallback() {
                    @Override
                    public void onStart() {
                        ToastManager.getInstance().showShortToast(MyOrdersActivity.this, getResources().getString(R.string.paying));
                    }

                    @Override
                    public void onNoNetwork() {
                        isPaying = false;
                        ToastManager.getInstance().showShortToast(MyOrdersActivity.this, getResources().getString(R.string.no_network));
                    }

                    @Override
                    public void onResult(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);

                            // Payment starts only when responseStatus equals
                            // ApiClient.ERRORCODE_SUCCESS, responseCode is not 1151, and
                            // responseData has at least one member. An empty object prints as
                            // "{}", length 2, and counts as a failure. Code 1151 shows the
                            // server's result message, a non-success status shows its error
                            // message, and unparsable JSON shows pay_failed.
                            if (jsonObject.optInt("responseStatus") == ApiClient.ERRORCODE_SUCCESS) {
                                if (jsonObject.optInt("responseCode") == 1151) {
                                    ToastManager.getInstance().showShortToast(MyOrdersActivity.this, ResponseErrorUtil.getResultMessage(jsonObject));
                                } else {
                                    JSONObject data = jsonObject.optJSONObject("responseData");
                                    if (data == null || data.toString().length() <= 2) {
                                        ToastManager.getInstance().showShortToast(MyOrdersActivity.this, getResources().getString(R.string.pay_failed));
                                    } else {
                                        PayConstants payConstants = new PayConstants();
                                        payConstants.startPay(MyOrdersActivity.this, data);
                                    }
                                }
                            } else {
                                ToastManager.getInstance().showShortToast(MyOrdersActivity.this, ResponseErrorUtil.getErrorMessage(jsonObject));
                            }
                        } catch (Exception e) {
                            ToastManager.getInstance().showShortToast(MyOrdersActivity.this, getResources().getString(R.string.pay_failed));
                        } finally {
                            // Cleared in finally, so a failed parse does not leave payments
                            // blocked.
                            isPaying = false;
                        }
                    }
                });
    }

    /**
     * Receives payment outcomes while it is registered, from loadUrlFromIntent until
     * onDestroyPage. The pay_callback action loads its non-empty "url" extra, and pay_callback_js
     * reports to the page script.
     */
    BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("com.jalvitro.action.pay_callback")) {
                    // 订单支付结果(Callback)
                    String url = intent.getStringExtra("url");
                    if (url != null && !url.equals("")) {
                        webView.loadUrl(url);
                    }
                } else if (intent.getAction().equals("com.jalvitro.action.pay_callback_js")) {
                    // 订单支付状态(JS)
                    int payType = intent.getIntExtra("status", 0);
                    String orderId = intent.getStringExtra("orderTime");
                    // Statuses 2 and 3 pass the "orderTime" extra to gotoPayResult. Any other
                    // status, including a missing one read as 0, passes an empty string.
                    if (payType == 2 || payType == 3) {
                        // A missing orderTime becomes the text "null" through String.valueOf, so
                        // the script receives the quoted string "null".
                        webView.loadUrl("javascript:gotoPayResult(" + toJsString(String.valueOf(orderId)) + ")");
                    } else {
                        webView.loadUrl("javascript:gotoPayResult('')");
                    }
                }
            }
        }
    };

    private static String toJsString(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_my_orders);

        RelativeLayout con = (RelativeLayout) findViewById(R.id.rl_webview);

        progressBar = (ProgressBar) findViewById(R.id.progressBar4);

        webView = new CustomWebView(this);
        con.addView(webView);
        webView.addJsInteractive(new CustomWebView.JsInterface() {
            @Override
            public void onMessage(final String arg) {
                // Posting moves the work onto the web view's UI thread before it touches the view
                // or finishes the activity.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // What a message means depends on webView.flag: 4 reads arg as a JSON
                        // order, 5 closes the screen, and any other value drops it. Missing fields
                        // read as empty strings, and malformed JSON is ignored.
                        if (webView.flag == 4) {
                            try {
                                JSONObject jsonObject = new JSONObject(arg);
                                String noteId = jsonObject.optString("advertisementsId");
                                String adId = jsonObject.optString("companyId");
                                String saleId = jsonObject.optString("orderNumber");
                                String diploma = jsonObject.optString("orderSource");

                                if (!isPaying) {
                                    // The page's order fields are sent with a total fee of "0" and
                                    // an empty resourcesId.
                                    submitPayment(noteId, adId, "0", "", saleId, diploma);
                                }
                            } catch (Exception e) {
                            }
                        } else if (webView.flag == 5) {
                            finish();
                        }
                    }
                });
            }

            @Override
            public String getName() {
                return "jsBridge";
            }
        });
        webView.setClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null) {
                    return false;
                }

                // Unlike the other web screens here, a non-web link counts as handled even when no
                // app opens it, so the WebView never tries to load it.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                    }

                    return true;
                }

                view.loadUrl(url);
                return true;
            }
        }, new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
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
        try {
            // Unregistering throws if the receiver was never registered, as when loadUrlFromIntent
            // did not run, so that error is ignored.
            unregisterReceiver(payReceiver);
        } catch (Exception e) {
        }
        webView.clearCache(this);
        webView.destroy();
    }

    @Override
    public void onPausePage() {
        super.onPausePage();
        MobclickAgent.onPageStart("SplashScreen");
        webView.onPause();
    }

    @Override
    public void trackPageView(Context context) {
        new StatisticsReporter().reportPage(context, "my orders");
    }

    @Override
    public void onResumePage() {
        super.onResumePage();
        MobclickAgent.onPageEnd("SplashScreen");
        webView.onResume();
    }

    @Override
    public void loadUrlFromIntent() {
        super.loadUrlFromIntent();
        // 订单支付后回调
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalvitro.action.pay_callback");
        filter.addAction("com.jalvitro.action.pay_callback_js");
        // The receiver is not exported, so only broadcasts from this app reach it; below Android
        // 13 ContextCompat guards it with the app's own signature permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, payReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        // Loads the server's orders page if no "order_url" was saved.
        String order = ConfigPrefs.getString(context, "order_url", AppConfig.ORDER_URL);
        webView.loadUrl(order);
    }
}
