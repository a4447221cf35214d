package com.jalvitro.parent.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import androidx.core.content.ContextCompat;

import com.jalvitro.parent.R;
import com.jalvitro.parent.config.AppConfig;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.api.PayApi;
import com.jalvitro.parent.api.StatisticsReporter;
import com.jalvitro.parent.custom.CustomWebView;
import com.jalvitro.parent.util.DisplayUtil;
import com.jalvitro.parent.util.ErrorParser;
import com.jalvitro.parent.util.Logger;
import com.jalvitro.parent.util.PrefsUtil;
import com.jalvitro.parent.util.ToastUtil;
import com.jalvitro.parent.wxapi.PayConstants;
import com.jalvitro.parent.api.ApiClient;

import org.json.JSONObject;

public class ResourceFragment2 extends BaseFragment{

    private View rootView;
    private CustomWebView webView;//自定义的webView控件
    private RelativeLayout webContainer;
    private ProgressBar progressBar;//加载进度条
    /**
     * Empty when no account id is saved, in which case the read-flag key written in
     * onProgressChanged is just the resource URL.
     */
    private String userId;//当前登陆账户的id，与资源url组成key，用于区分不同账户
    /**
     * An empty string means no script is waiting; onPageFinished runs a non-empty value once and
     * then clears it.
     */
    private String pendingScript = "";//要执行的js脚本

    //静态变量用于同步
    private static boolean paymentInProgress = false; //用于同步：是否有支付在进行中

    @Override
    public View createView() {
        rootView = View.inflate(getActivity(), R.layout.fragment_resource, null);
        userId = PrefsUtil.getString(getActivity(), PrefKeys.ACCOUNT_ID,"");
        webContainer = (RelativeLayout) rootView.findViewById(R.id.rl_resource_webview);//父布局
        progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar5);
        // The WebView is created here rather than taken from the layout, and onDestroy destroys
        // it.
        webView = new CustomWebView(getActivity());
        webContainer.addView(webView);//动态加载webView控件
        //资源页面添加JS交互接口
        webView.addJsInteractive(new CustomWebView.JsInterface() {
            @Override
            public void onScriptReceived(final String script) {
                // The work is posted to the view so that getUrl and loadUrl run on the UI thread,
                // whatever thread delivered the script.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        String current = webView.getUrl();
                        String host = Uri.parse(AppConfig.resourceUrl).getHost();
                        // Scripts are accepted only while the current page's host equals the
                        // resource URL's host; a null URL or a null host drops the script without
                        // any message.
                        if (current == null || host == null || !host.equals(Uri.parse(current).getHost())) {
                            return;
                        }
                        // The script is only stored here; it runs later in onPageFinished, after
                        // the navigation below completes.
                        pendingScript = script;
                        webView.loadUrl("javascript:(function() {window.location.href = \"" + AppConfig.scriptPageUrl + "\";})();");
                    }
                });
            }

            @Override
            public String getName() {
                return "android_lvstudio";
            }
        });
        webView.setClient(new WebViewClient() {
            @Override
//            网页加载结束时的状态
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);
                try {
                    // Whichever page finishes next runs the stored script, and the field is
                    // cleared before the call so that a later page load does not run it again.
                    if (!pendingScript.equals("")) {
                        String script = pendingScript;
                        pendingScript = "";
                        webView.loadUrl("javascript:"+script);
                    }
                } catch (Exception ex) {
                    Logger.log(getClass(), ex.getMessage());
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling refuses the certificate, so a page with any SSL error does not load.
                handler.cancel();//当SSL出错时，取消加载。
            }
            //拦截自定义协议：hxpay:// 启动支付，其它非http协议用intent交给对应的应用处理
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.log(getClass(), "打开页面:"+url);
                // An hxpay link is always consumed (returns true), even when a payment is already
                // running and the tap is ignored.
                if(url.startsWith("hxpay://")){
                    if (!paymentInProgress){
                        paymentInProgress = true;//交易进行中
                        String[] arr = url.split("\\?")[1].split("&");
                        String companyId = "", total_fee = "", advertisementId= "";
                        for (int i = 0; i < arr.length; i++) {
                            if (arr[i].trim().startsWith("companyId=")){
                                companyId = arr[i].trim().replace("companyId=","");
                            }else  if (arr[i].trim().startsWith("total_fee=")){
                                total_fee = arr[i].trim().replace("total_fee=","");
                            }else  if (arr[i].trim().startsWith("advertisementsId=")){
                                advertisementId = arr[i].trim().replace("advertisementsId=","");//拦截上面的广告id
                            }
                        }

                        //从资源页url中取advertisementId
                        arr = AppConfig.resourceUrl.split("\\?")[1].split("&");
                        // paramAdvId stays null when the resource URL has no "advertisementId"
                        // parameter. If the resource URL carries advertisementId=9, then 9 becomes
                        // the first order argument; if it is absent or empty, the link's value (3
                        // in the example above) is used instead. The link's own value is passed as
                        // the last argument either way.
                        String paramAdvId = null;
                        for (int i = 0; i < arr.length; i++) {
                            if (arr[i].trim().startsWith("advertisementId="))
                            {
                                paramAdvId = arr[i].trim().replace("advertisementId=","");
                                break;
                            }
                        }
                        //优先使用资源页url中的广告id
                        String id = paramAdvId != null && !paramAdvId.equals("")?paramAdvId:advertisementId;
                        //启动支付
                        startPayment(id, companyId, total_fee, advertisementId);
                    }
                    return true;
                }else if (url.startsWith("http:") || url.startsWith("https:") ) {
                    // http and https links open inside this same WebView instead of an external
                    // browser.
                    view.loadUrl(url);
                    return true;
                }else{
                    try{
                        // Any other scheme goes to whichever app handles ACTION_VIEW for it. If
                        // startActivity throws, for example because no app handles the scheme,
                        // returning false lets the WebView process the URL itself.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }catch (Exception e){
                        return false;
                    }
                }
            }
        }, new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the page counts as read for this account: true is stored under userId
                // followed by the resource URL (for example "42" plus the URL), and a
                // read_resource broadcast is sent.
                if (newProgress == 100) {
                    PrefsUtil.putBoolean(getActivity(), userId + AppConfig.resourceUrl, true);//页面刷新完成
                    getActivity().sendBroadcast(new Intent("com.jalvitro.action.read_resource"));
                    progressBar.setVisibility(View.GONE);
                } else {
                    // The bar is hidden once progress passes 60: progress 45 shows it, 75 hides
                    // it.
                    if (newProgress > 60){
                        progressBar.setVisibility(View.GONE);
                    }else{
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalvitro.action.pay_callback");
        filter.addAction("com.jalvitro.action.pay_callback_js");
        // Both branches register the receiver as not exported, so other apps cannot deliver the
        // two pay actions to it. API 33 and later pass the flag to the framework call; older
        // versions go through ContextCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(payCallbackReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(getActivity(), payCallbackReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        return rootView;
    }

    @Override
    public void onHidden() {
        webView.reload();//重置webview
        super.onHidden();
    }

    @Override
    public void onPageStop() {
        super.onPageStop();
        webView.reload();//重置webview
    }

    @Override
    public void onShow() {
        // Every show navigates to the resource URL, so any page opened from links is replaced.
        webView.loadUrl(AppConfig.resourceUrl);//显示时加载
        super.onShow();
        new StatisticsReporter().report(getActivity(),"Resources");//数据统计
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.destroy();
        try {
            // The unregister call is wrapped so that any exception it throws, such as for a
            // receiver that is not registered, is ignored during teardown.
            getActivity().unregisterReceiver(payCallbackReceiver);//广播解除注册
        } catch (Exception ex) {
        }
    }

    /**
     * Registered in createView for the two pay actions. pay_callback loads the url extra in the
     * WebView, and pay_callback_js calls the page's HXSuccessfulPayment with the js extra. Null or
     * empty extras are ignored.
     */
    BroadcastReceiver payCallbackReceiver =  new BroadcastReceiver(){
        public void onReceive(Context arg0, Intent intent) {
            if (intent != null && intent.getAction() != null){
                if (intent.getAction().equals("com.jalvitro.action.pay_callback")){
                    String url = intent.getStringExtra("url");
                    if (url!=null && !url.equals("")){
                        webView.loadUrl(url);
                    }
                }else if (intent.getAction().equals("com.jalvitro.action.pay_callback_js")){
                    String js = intent.getStringExtra("js");
                    if (js!=null && !js.equals("")){
                        // The extra is inserted as raw script text, so it must already be a valid
                        // JavaScript argument expression, such as a quoted string or an object
                        // literal.
                        webView.loadUrl("javascript:HXSuccessfulPayment("+js+")");
                    }
                }
            }
        }
    };


    //启动支付
    private void startPayment(String advertisementId, String entid, String total_fee, String advertisementsId){
        // The first argument is the chosen ad id and the last is the id taken from the hxpay link.
        // The timestamp is seconds since the epoch cast to int, and the two empty strings are
        // passed as they stand.
        new PayApi(getActivity()).createOrder(advertisementId, new DisplayUtil().getClientInfo(getActivity()),
                (int)(System.currentTimeMillis()/1000), entid, total_fee,advertisementsId,"","",new PayApi.PayCallback() {
                    @Override
                    public void onStart() {
                        ToastUtil.getInstance().showLoading(getActivity(), getResources().getString(R.string.paying));
                    }

                    @Override
                    public void onNetworkError() {
                        // Clearing the static flag lets the next hxpay tap start an order; onStart
                        // leaves it set.
                        paymentInProgress = false;
                        ToastUtil.getInstance().showToast(getActivity(), getResources().getString(R.string.no_network));
                    }

                    @Override
                    public void onSuccess(String result) {
                        try{
                            JSONObject json = new JSONObject(result);
                            if (json.optInt("responseStatus") == ApiClient.ERRORCODE_SUCCESS){
                                JSONObject res = json.optJSONObject("responseData");
                                // toString of an empty JSONObject is "{}" (length 2), so
                                // responseData must carry at least one field before PayConstants
                                // starts the payment.
                                if(res != null && res.toString().length() > 2){//下单成功，启动支付
                                    new PayConstants().pay(getActivity(),res);
                                }else{
                                    ToastUtil.getInstance().showToast(getActivity(), getResources().getString(R.string.pay_failed));
                                }
                            }else{
                                // A non-success status shows the message that ErrorParser extracts
                                // from the whole response.
                                ToastUtil.getInstance().showToast(getActivity(), ErrorParser.getErrorMessage(json));
                            }
                        }catch(Exception ex){
                            ToastUtil.getInstance().showToast(getActivity(), getResources().getString(R.string.pay_failed));
                        }finally {
                            // The finally block clears the flag on every outcome of onSuccess,
                            // including parse errors.
                            paymentInProgress = false;
                        }
                    }
                });
    }

    /**
     * Shows a modal dialog built from dialog_ad_privacy_commitment that only its tv_iknow view can
     * close, since back presses and outside taps are disabled.
     */
    void showPrivacyDialog(){
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        View view = View.inflate(getActivity(),  R.layout.dialog_ad_privacy_commitment, null);
        view.findViewById(R.id.tv_iknow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(alertDialog!=null && alertDialog.isShowing()){
                    alertDialog.dismiss();
                }
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // The content view is set after show(), because AlertDialog installs its own layout when
        // it is first shown and would replace a view set earlier.
        alertDialog.getWindow().setContentView(view);
    }
}
