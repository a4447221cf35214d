/*
 * Shows a web resource site as a stack of WebViews inside webContainer. onShow pushes a view for
 * RESOURCE_URL. Each ordinary link opens a new view on top, the back key pops the top view, and
 * hiding or destroying the fragment clears the stack. Links with the hxpay scheme are parsed and
 * sent to PayApi; a static isPaying flag blocks repeats until the request ends. payReceiver,
 * registered in createView and unregistered in onDestroy, passes payment results to the top
 * WebView. A JavaScript bridge lets the page send a value that is stored and run as script after
 * the next page loads.
 */
package com.jalvitro.parent.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import androidx.core.content.ContextCompat;

import com.jalvitro.parent.R;
import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.config.AppConfig;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.request.PayApi;
import com.jalvitro.parent.request.StatisticsReporter;
import com.jalvitro.parent.util.DisplayUtil;
import com.jalvitro.parent.util.ErrorParser;
import com.jalvitro.parent.util.Logger;
import com.jalvitro.parent.util.PrefsUtil;
import com.jalvitro.parent.util.ToastUtil;
import com.jalvitro.parent.wxapi.PayConstants;

import org.json.JSONObject;

public class ResourceFragment1 extends BaseFragment {

	private View rootView;
	private RelativeLayout webContainer;
	private ProgressBar progressBar;
	/**
	 * Read once in createView and used as the prefix of the preference key that marks the resource
	 * page as loaded.
	 */
	private String cacheKey;

	@Override
	public View createView() {
		rootView = View.inflate(getActivity(), R.layout.fragment_resource1, null);
		cacheKey = PrefsUtil.getString(getActivity(), PrefKeys.CACHE_KEY, "");
		webContainer = (RelativeLayout) rootView.findViewById(R.id.rl_resource_webview);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar5);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.jalvitro.action.pay_callback");
		intentFilter.addAction("com.jalvitro.action.pay_callback_js");
		// Android 13 and later take the not-exported flag directly. Older versions go through
		// ContextCompat, so other apps cannot deliver these two actions to the receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(payReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			ContextCompat.registerReceiver(getActivity(), payReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		}
		return rootView;
	}
	
	/**
	 * Destroys each stacked WebView before removing it, so the next onShow starts from a single
	 * new root view.
	 */
	@Override
	public void onHidden() {
		// 清除所有子WebView
		while (webContainer.getChildCount()>0) {
			((ResourceWebView)webContainer.getChildAt(0)).destroy();
			webContainer.removeViewAt(0);
		}
		super.onHidden();
	}
	
	@Override
	public void onPageStop() {
		super.onPageStop();
	}
	
	@Override
	public void onShow() {
		// Each show pushes a new view for the resource page.
		loadWebPage(AppConfig.RESOURCE_URL);
		super.onShow();
		new StatisticsReporter().trackPage(getActivity(), "Resources");
	}

	/**
	 * Static, so it is shared by every instance of this fragment. It is set when a payment link
	 * starts and cleared when the order request succeeds, fails or finds no network.
	 */
	private static boolean isPaying;

	/**
	 * Supplies the name under which the page's script sees the view, and receives values the page
	 * passes to goNext.
	 */
	public interface JsBridge{
		String getName();
		void onPhoneSelected(String phone);
	}

    /**
     * An inner class, so each view can reach the fragment's webContainer when the back key pops
     * it.
     */
    public class ResourceWebView extends WebView{
    	private JsBridge bridge;
    	public String phone;
    	public ResourceWebView(Context context) {
			super(context);
			initSettings();
		}
    	@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    	private void initSettings(){
    		final WebSettings webSettings = getSettings();
        	webSettings.setJavaScriptEnabled(true);
        	webSettings.setBlockNetworkImage(false);
        	// 设置可以支持缩放  
        	webSettings.setSupportZoom(true);  
        	// 设置出现缩放工具  
        	webSettings.setBuiltInZoomControls(true);
        	webSettings.setDisplayZoomControls(false);
        	webSettings.setDomStorageEnabled(true);
        	//自适应屏幕  
        	webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  
        	webSettings.setUseWideViewPort(true);  
        	webSettings.setLoadWithOverviewMode(true);
        	webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        	webSettings.setLoadsImagesAutomatically(true);
        	webSettings.setAllowFileAccess(false);
        	webSettings.setAllowFileAccessFromFileURLs(false);
    		webSettings.setAllowUniversalAccessFromFileURLs(false);
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    			// Lollipop and later allow HTTP resources on HTTPS pages.
    			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    		}
    		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    	}
    	public void setJsBridge(JsBridge jsBridge){
    		bridge = jsBridge;
    		if(jsBridge!=null)
    			addJavascriptInterface(this,jsBridge.getName());
    	}
    	
    	public void setWebClients(WebViewClient webViewClient, WebChromeClient webChromeClient){
    		if (webViewClient!=null) setWebViewClient(webViewClient);
    		if(webChromeClient!=null) setWebChromeClient(webChromeClient);
    	}
    	
    	@Override
    	public void destroy() {
    		removeAllViews();
    		super.destroy();
    	}
    	
    	@JavascriptInterface
    	public void goNext(final String phone){
    		if(bridge!=null) bridge.onPhoneSelected(phone);
    	}
    	
    	@Override
    	public boolean onKeyDown(int keyCode, KeyEvent event) {
    		// The back key pops the top view only when more than one is stacked: with 3 views,
    		// index 2 is destroyed and removed, and the key is consumed. With one view the key
    		// goes to WebView's default handling.
    		if(keyCode == KeyEvent.KEYCODE_BACK){
    			int childReputationCount = webContainer.getChildCount();
    			if(childReputationCount>1){
    				((ResourceWebView)webContainer.getChildAt(childReputationCount-1)).destroy();
					webContainer.removeViewAt(childReputationCount-1);
					return true;
    			}
    		}
    		return super.onKeyDown(keyCode, event);
    	}
    	
		@Override
		public void onPause() {
			// pauseTimers and resumeTimers act on every WebView in the process, not only this one.
			pauseTimers();
			super.onPause();
		}
		@Override
		public void onResume() {
			resumeTimers();
			super.onResume();
		}
    }
	/**
	 * Creates and stacks a new view for every call, so each followed link adds a layer that the
	 * back key can pop.
	 */
	private void loadWebPage(final String url){
    	final ResourceWebView webView = new ResourceWebView(getActivity());
    	webContainer.addView(webView);
    	webView.setJsBridge(new JsBridge() {
			@Override
			public String getName() {
				return "android_lvstudio";
			}
			@Override
			public void onPhoneSelected(final String phone) {
				webView.post(new Runnable() {
					@Override
					public void run() {
						String current = webView.getUrl();
						String host = Uri.parse(AppConfig.RESOURCE_URL).getHost();
						// Acts only when the current page's host equals RESOURCE_URL's host. A
						// missing URL or host ignores the call.
						if (current == null || host == null || !host.equals(Uri.parse(current).getHost())) {
							return;
						}
						// Stores the value, then navigates to NEXT_PAGE_URL. onPageFinished runs
						// the stored value as JavaScript once that page loads.
						webView.phone = phone;
						webView.loadUrl("javascript:(function() {" +
				   				"window.location.href = \""+AppConfig.NEXT_PAGE_URL+"\";" +
				   				"})();");
					}
				});
			}
		});
    	webView.setWebClients(new WebViewClient(){
    		// 页面加载完成后执行保存的脚本
    		@Override
    		public void onPageFinished(WebView view, final String url) {
    			super.onPageFinished(view, url);
    			try {
					// The value is cleared before it runs, so it runs at most once.
					if(webView.phone!=null&&!webView.phone.equals("")){
						String script = webView.phone;
						webView.phone = "";
						webView.loadUrl("javascript:"+script);
					}
				} catch (Exception e) {
					Logger.log(getClass(), e.getMessage());
				}
    		}
    		// 证书错误时取消加载
    		@Override
    		public void onReceivedSslError(WebView view,
    				SslErrorHandler handler, SslError error) {
    			// Any certificate error cancels the load.
    			handler.cancel();
    		}
    		// 处理网页链接跳转
    		@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
    			Logger.log(getClass(), "打开页面:"+url);
    			// 处理支付回调链接
    			if(url.startsWith("hxpay://")){
    				// A second payment link while an order is in flight is swallowed.
    				if(isPaying) return true;
    				isPaying = true;
    				// Takes the query after '?' and reads three parameters, for example
    				// companyId=5&total_fee=100&advertisementsId=9 gives "5", "100" and "9". A
    				// parameter that is absent stays "".
    				String[] paramArray = url.split("\\?")[1].split("&");
    				String companyId="", totalFee="", resourcesId="";
    				// 提取参数
    				for(int i=0;i<paramArray.length;i++){
    					String param = paramArray[i].trim();
    					if(param.startsWith("companyId="))
    						companyId = param.replace("companyId=", "");
    					else if(param.startsWith("total_fee="))
    						totalFee = param.replace("total_fee=", "");
    					else if(param.startsWith("advertisementsId="))
    						resourcesId = param.replace("advertisementsId=", "");
    				}
    				// prefer the advertisement id from the resource page URL
					String[] paramArray1 = AppConfig.RESOURCE_URL.split("\\?")[1].split("&");
					// Falls back to the link's advertisementsId when RESOURCE_URL has no
					// advertisementId value.
					String adId = null;
					for(int i=0;i<paramArray1.length;i++){
						if(paramArray1[i].trim().startsWith("advertisementId=")){
							adId = paramArray1[i].trim().replace("advertisementId=", "");
							break;
						}
					}
					if(adId==null||adId.equals("")) adId = resourcesId;
    				submitPayment(adId, companyId, totalFee, resourcesId);
    			} else if (url.startsWith("tel:")){
					// Phone links are handed to the system as a view intent instead of loading in
					// the WebView.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} else loadWebPage(url);
                // Returns true in every case, so the WebView never navigates on its own, and every
                // link goes through the handling above.
                return true;
    		}
    	}, new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Full progress marks the resource as read under cacheKey plus RESOURCE_URL and
				// broadcasts read_resource. The bar hides once progress passes 60 and shows again
				// at 60 or below.
				if(newProgress==100){
					PrefsUtil.putBoolean(getActivity(), cacheKey+AppConfig.RESOURCE_URL, true);
					getActivity().sendBroadcast(new Intent("com.jalvitro.action.read_resource"));
					progressBar.setVisibility(View.GONE);
				} else if(newProgress>60){
					progressBar.setVisibility(View.GONE);
				}else progressBar.setVisibility(View.VISIBLE);
			}
    	});
    	webView.loadUrl(url);
    	
    }
    
	/**
	 * Both actions target only the topmost WebView and do nothing when the stack is empty or the
	 * extra is missing or empty.
	 */
	BroadcastReceiver payReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null&&intent.getAction()!=null){
				if(intent.getAction().equals("com.jalvitro.action.pay_callback")){
					String url = intent.getStringExtra("url");
					if(url!=null&&!url.equals("")){
						int childReputationCount = webContainer.getChildCount();
						if(childReputationCount>0)
							((ResourceWebView)webContainer.getChildAt(childReputationCount-1)).loadUrl(url);
					}
				}else if(intent.getAction().equals("com.jalvitro.action.pay_callback_js")){
					String js = intent.getStringExtra("js");
					// The js extra is inserted as the argument of the page's HXSuccessfulPayment
					// call.
					if(js!=null&&!js.equals("")&&webContainer.getChildCount()>0){
						((ResourceWebView)webContainer.getChildAt(webContainer.getChildCount()-1)).loadUrl("javascript:HXSuccessfulPayment("+js+")");
					}
				}
			}
		}
	};
	
	/**
	 * 提交支付订单
	 * @param adId 广告id
	 * @param companyId 广告方id
	 * @param totalAmount 支付金额
	 * @param resourcesId 资源id
	 */
	private void submitPayment(final String adId, final String companyId, final String totalAmount, final String resourcesId){
		// Sends the order with the device id and the time in seconds. A success status with
		// non-empty data starts payment through PayConstants, and any other outcome shows an error
		// toast.
		PayApi payApi = new PayApi(getActivity());
		DisplayUtil deviceHelper = new DisplayUtil();
		payApi.submitOrder(adId, deviceHelper.getDeviceId(getActivity()),
				(int) (System.currentTimeMillis() / 1000),companyId, totalAmount, resourcesId, "", "", new PayApi.PayCallback() {
			@Override
			public void onSuccess(String responseString) {
				try {
					JSONObject responseJson = new JSONObject(responseString);
					int status = responseJson.optInt("responseStatus");
					if (status == ApiClient.ERRORCODE_SUCCESS) {
						// 0: success
						JSONObject responseData = responseJson.optJSONObject("responseData");
						// length>2 rejects an empty object, since "{}" has length 2.
						if (responseData!=null&&responseData.toString().length()>2) {
							PayConstants payConstants = new PayConstants();
							payConstants.launchPay(getActivity(),responseData);
						} else
							ToastUtil.getInstance().showErrorToast(getActivity(), getResources().getString(R.string.pay_failed));
					} else ToastUtil.getInstance().showErrorToast(getActivity(), ErrorParser.getErrorMessage(responseJson));
				} catch (Exception e) {
					ToastUtil.getInstance().showErrorToast(getActivity(), getResources().getString(R.string.pay_failed));
				}finally{
					// Runs on every outcome of onSuccess, so a new payment link can start
					// afterwards.
					isPaying = false;
				}
			}
			
			@Override
			public void onStart() {
				ToastUtil.getInstance().showToast(getActivity(), getResources().getString(R.string.paying));
			}
			
			@Override
			public void onNoNetwork() {
				isPaying = false;
				ToastUtil.getInstance().showErrorToast(getActivity(), getResources().getString(R.string.no_network));
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroys and removes each stacked WebView. An exception from unregistering the receiver
		// is ignored.
		while (webContainer.getChildCount()>0) {
			((ResourceWebView)webContainer.getChildAt(0)).destroy();
			webContainer.removeViewAt(0);
		}
		try {
			getActivity().unregisterReceiver(payReceiver);
		} catch (Exception e) {
			
		}
		
	}

	/**
	 * A non-cancelable dialog that only the tv_iknow view dismisses.
	 */
	void showPrivacyDialog(){
		final AlertDialog privacyDialog = new AlertDialog.Builder(getActivity()).create();
		View privacyDialogView = View.inflate(getActivity(), R.layout.dialog_ad_privacy_commitment, null);
		privacyDialogView.findViewById(R.id.tv_iknow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(privacyDialog!=null&&privacyDialog.isShowing()) privacyDialog.dismiss();
			}
		});
		privacyDialog.setCancelable(false);
		privacyDialog.setCanceledOnTouchOutside(false);
		privacyDialog.show();
		// The custom view is set after show() so that AlertDialog's own layout, installed when it
		// first appears, does not replace it.
		privacyDialog.getWindow().setContentView(privacyDialogView);
	}
	
}
