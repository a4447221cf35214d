package com.jalvitro.parent.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jalvitro.parent.R;
import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.custom.CustomWebView;
import com.jalvitro.parent.request.PayApi;
import com.jalvitro.parent.request.StatisticsReporter;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.ResponseErrorUtil;
import com.jalvitro.parent.util.ToastManager;
import com.jalvitro.parent.wxapi.PayConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ClassAdActivity extends BaseActivity {
    private CustomWebView webView;
    /**
     * Extra res_id. The hxpay path sends it to the server as the advertisementsId argument.
     */
    private String resId;
    private RelativeLayout adContainer;
    /**
     * Starts as the res_url extra and is overwritten with each followed or finished url.
     * onResumePage loads whatever it holds.
     */
    private String resUrl;
    private String adUrl;
    private ProgressBar progressBar;
    /**
     * Script text from the res_js extra, run in every page once that page finishes loading.
     */
    private String resJs;

    /**
     * Sent as the Referer header on each http or https link the page follows.
     */
    private String domainName;
    private String pageUrl = "";
    /**
     * Static, so it is shared by all instances of this activity. Only the hxpay branch sets it;
     * the onNoNetwork callback and the finally block in submitPayOrder clear it.
     */
    private static boolean isPaying;

    /**
     * Creates an order with the user id and the current Unix time in seconds, then branches on the
     * reply. A non-success status shows the server's error text. Success with responseCode 1151
     * shows the result message. Otherwise responseData is passed to PayConstants.startPay. If
     * responseData is missing, or its JSON text is two characters or fewer (for example {}), the
     * reply counts as a failed payment instead. The finally block clears isPaying whether the
     * reply was handled or threw.
     */
    private void submitPayOrder(String advertisementsId, String companyId, String totalFee, String resourcesId, String orderNumber, String orderSource) {
        PayApi payApi = new PayApi(getApplicationContext());
        payApi.createOrder(advertisementsId, new AndroidUtil().getUserId(getApplicationContext()), (int) (System.currentTimeMillis() / 1000), companyId, totalFee, resourcesId, orderNumber, orderSource, new PayApi.PayCallback() {
            @Override
            public void onStart() {
                // onStart only shows the paying toast; it does not touch isPaying.
                ToastManager.getInstance().showShortToast(ClassAdActivity.this.getApplicationContext(), ClassAdActivity.this.getResources().getString(R.string.paying));
            }

            @Override
            public void onNoNetwork() {
                isPaying = false;
                ToastManager.getInstance().showShortToast(ClassAdActivity.this.getApplicationContext(), ClassAdActivity.this.getResources().getString(R.string.no_network));
            }

            @Override
            public void onResult(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    if (response.optInt("responseStatus") == ApiClient.ERRORCODE_SUCCESS) {
                        if (response.optInt("responseCode") == 1151) {
                            ToastManager.getInstance().showShortToast(ClassAdActivity.this, ResponseErrorUtil.getResultMessage(response));
                        } else {
                            JSONObject responseData = response.optJSONObject("responseData");
                            if (responseData == null || responseData.toString().length() <= 2) {
                                ToastManager.getInstance().showShortToast(ClassAdActivity.this.getApplicationContext(), ClassAdActivity.this.getResources().getString(R.string.pay_failed));
                            } else {
                                new PayConstants().startPay(ClassAdActivity.this.getApplicationContext(), responseData);
                            }
                        }
                    } else {
                        ToastManager.getInstance().showShortToast(ClassAdActivity.this.getApplicationContext(), ResponseErrorUtil.getErrorMessage(response));
                    }
                } catch (Exception ignored) {
                    ToastManager.getInstance().showShortToast(ClassAdActivity.this.getApplicationContext(), ClassAdActivity.this.getResources().getString(R.string.pay_failed));
                } finally {
                    isPaying = false;
                }
            }
        });
    }

    /**
     * Registered in initPageData for both pay callback actions and unregistered in onDestroyPage.
     * Any intent that has an action opens the orders screen, without checking which of the two
     * actions it was.
     */
    BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            startActivity(new Intent(ClassAdActivity.this, MyOrdersActivity.class));
        }
    };

    /**
     * Registers the receiver first, then reads the extras. Nothing is loaded here: page loads come
     * from onResumePage, which reads resUrl. The privacy dialog is shown and the page view is
     * reported from here, which is why trackPageView is empty.
     */
    private void initPageData() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalvitro.action.pay_callback");
        intentFilter.addAction("com.jalvitro.action.pay_callback_js");
        registerReceiver(this.payReceiver, intentFilter);
        Intent intent = getIntent();
        this.resId = intent.getStringExtra("res_id");
        this.resUrl = intent.getStringExtra("res_url");
        this.resJs = intent.getStringExtra("res_js");
        this.adUrl = intent.getStringExtra("ad_url");
        this.domainName = intent.getStringExtra("domain_name");
        showPrivacyDialog();
        new StatisticsReporter().report(getApplicationContext(), "Class advertising page");
    }

    /**
     * Must run after initView has created webView. It attaches the jsBridge bridge and both
     * clients.
     */
    private void setupWebView() {
        this.webView.addJsInteractive(new CustomWebView.JsInterface() {
            @Override
            public String getName() {
                return "jsBridge";
            }

            @Override
            public void onMessage(final String message) {
                // Posted so that the flag check and the order call run on the UI thread.
                ClassAdActivity.this.webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Flag 4 treats the message as a JSON order, and flag 5 closes the screen.
                        // Any other value ignores the message.
                        if (ClassAdActivity.this.webView.flag == 4) {
                            try {
                                JSONObject order = new JSONObject(message);
                                String advertisementsId = order.optString("advertisementsId");
                                String companyId = order.optString("companyId");
                                String orderNumber = order.optString("orderNumber");
                                String orderSource = order.optString("orderSource");
                                // A message is dropped while an hxpay order is pending. Otherwise
                                // the order goes out with a total fee of "0", an empty
                                // resourcesId, and the orderNumber and orderSource taken from the
                                // message.
                                if (isPaying) {
                                    return;
                                }
                                ClassAdActivity.this.submitPayOrder(advertisementsId, companyId, "0", "", orderNumber, orderSource);
                                return;
                            } catch (Exception ignored) {
                                return;
                            }
                        }
                        if (ClassAdActivity.this.webView.flag == 5) {
                            ClassAdActivity.this.finish();
                        }
                    }
                });
            }
        });
        this.webView.setClient(new WebViewClient() {

            @Override // android.webkit.WebViewClient
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    ClassAdActivity.this.resUrl = url;
                    LogUtil.debug(getClass(), "新URL: " + ClassAdActivity.this.resUrl);
                    LogUtil.debug(getClass(), "js == " + ClassAdActivity.this.resJs);
                    ClassAdActivity.this.webView.loadUrl("javascript:" + ClassAdActivity.this.resJs);
                } catch (Exception e) {
                    LogUtil.debug(getClass(), e.getMessage());
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL certificate error cancels the load, so such pages are never shown.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.debug(getClass(), "打开页面:" + url);
                // hxpay links are always consumed. An order is sent only when no hxpay payment is
                // already in progress.
                if (url.startsWith("hxpay://")) {
                    if (!isPaying) {
                        // Set before parsing, so a second hxpay link that arrives during the
                        // request is ignored until a callback clears the flag.
                        isPaying = true;
                        String[] params = url.split("\\?")[1].split("&");
                        String companyId = "";
                        String totalFee = "";
                        String advertisementsId = "";
                        for (int i = 0; i < params.length; i++) {
                            if (params[i].trim().startsWith("companyId=")) {
                                companyId = params[i].trim().replace("companyId=", "");
                            } else if (params[i].trim().startsWith("total_fee=")) {
                                totalFee = params[i].trim().replace("total_fee=", "");
                            } else if (params[i].trim().startsWith("advertisementsId=")) {
                                advertisementsId = params[i].trim().replace("advertisementsId=", "");
                            }
                        }
                        LogUtil.debug(getClass(), "companyId = " + companyId + ", total_fee = " + totalFee + ", advertisementsId = " + advertisementsId);
                        ClassAdActivity classAdActivity = ClassAdActivity.this;
                        // Here resId goes in as advertisementsId and the parsed advertisementsId
                        // as resourcesId. The order number and source are left empty.
                        classAdActivity.submitPayOrder(classAdActivity.resId, companyId, totalFee, advertisementsId, "", "");
                    }
                    return true;
                }
                // Web links load in place with the Referer header, and resUrl is updated before
                // the load starts.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Referer", ClassAdActivity.this.domainName);
                    ClassAdActivity.this.resUrl = url;
                    view.loadUrl(url, headers);
                    return true;
                }
                // Any other scheme goes to the system as ACTION_VIEW. A failure to start it is
                // swallowed, and the url is still consumed.
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    ClassAdActivity.this.startActivity(intent);
                } catch (Exception ignored) {
                }
                return true;
            }
        }, new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The first two branches both hide the bar, so the net effect is hidden above 60
                // and shown at 60 or less. For example, 100 hides it and 45 shows it.
                if (newProgress == 100) {
                    ClassAdActivity.this.progressBar.setVisibility(View.GONE);
                } else if (newProgress > 60) {
                    ClassAdActivity.this.progressBar.setVisibility(View.GONE);
                } else {
                    ClassAdActivity.this.progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * A notice that cannot be cancelled; only the tv_iknow button closes it. The custom view is
     * set after show(), so it replaces the content the dialog installs when it is shown.
     */
    void showPrivacyDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View dialogView = View.inflate(getApplicationContext(), R.layout.dialog_ad_privacy_commitment, null);
        dialogView.findViewById(R.id.tv_iknow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getWindow().setContentView(dialogView);
    }

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_class_ad);
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClassAdActivity.this.finish();
            }
        });
        this.adContainer = (RelativeLayout) findViewById(R.id.rl_resource_webview);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar5);
        // Built in code and added to the rl_resource_webview container before setupWebView
        // attaches its clients and bridge.
        this.webView = new CustomWebView(this);
        this.adContainer.addView(this.webView);
        setupWebView();
        // Runs after setupWebView, so the clients and the bridge are in place before any page can
        // load.
        initPageData();
    }

    @Override
    public void onDestroyPage() {
        super.onDestroyPage();
        // The web view is destroyed first. unregisterReceiver is wrapped because it throws
        // IllegalArgumentException when the receiver is not registered.
        this.webView.destroy();
        try {
            unregisterReceiver(this.payReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResumePage() {
        super.onResumePage();
        // Loads resUrl on every resume. After the first page, that is the url last followed or
        // finished, so coming back to this screen shows the page last tracked.
        this.webView.loadUrl(this.resUrl);
    }

    @Override
    public void onPausePage() {
        // Reloads the current page before the base pause handling runs; onResumePage loads resUrl
        // again on return.
        this.webView.reload();
        super.onPausePage();
    }

    /**
     * Left empty; the page view is reported once from initPageData instead.
     */
    @Override
    public void trackPageView(Context context) {
    }
}
