/*
 * Shows a web page in a WebView that is built in code and placed in rl_webview; the title and
 * address come from the launching intent's "title" and "url" extras. initViews creates the view
 * and applies the settings. onActivityStart loads the address only while the WebView has no
 * current URL, so a restart keeps the page. The back key walks the WebView history before the
 * activity closes, and onActivityDestroy tears the WebView down.
 */
package com.jalvitro.parent.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.jalvitro.parent.R;
import com.jalvitro.parent.api.AppErrorLogApi;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;

public class UrlActivity extends BaseActivity {
	private RelativeLayout backLayout;
	private TextView titleText;
	private RelativeLayout webContainer;

	private WebView webView;
	ProgressBar progressBar;

	@Override
	public void initViews() {
		super.initViews();
		setContentView(R.layout.activity_url);
		backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backLayout.setOnClickListener(new FinishOnClick(this));
		titleText = (TextView)findViewById(R.id.tv_center);
		webContainer = (RelativeLayout) findViewById(R.id.rl_webview);
		
		// 新建一个可以添加属性的布局参数
		RelativeLayout.LayoutParams mParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		webView = new WebView(getApplicationContext());// 初始化webview控件

		webView.setLayoutParams(mParam);

		webContainer.addView(webView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar4);
		webView.setWebViewClient(new UrlWebViewClient(this));
		webView.setWebChromeClient(new UrlProgressClient(this));
		initWebSettings();
	}
	
	/**
	 * 初始化WebView
	 */
	@SuppressLint("NewApi")
	private void initWebSettings() {

		webView.getSettings().setJavaScriptEnabled(true);// 设置js可以直行
		webView.getSettings().setBlockNetworkImage(false);// 允许加载网络图片
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true); // 自适应屏幕
		webView.getSettings().setBuiltInZoomControls(true);// 显示放大缩小 controler
		webView.getSettings().setSupportZoom(true); // 可以缩放

		// From API 11 the built-in zoom stays on and only the on-screen buttons are hidden; older
		// levels lack setDisplayZoomControls, so initZoomControls reaches the buttons through
		// reflection.
		if (Build.VERSION.SDK_INT >= 11) {
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setDisplayZoomControls(false);// 隐藏缩放按钮
		} else {
			initZoomControls();
		}
		if (Build.VERSION.SDK_INT >= 21) {
			webView.getSettings().setMixedContentMode(0); // 允许混合内容
		}

	}

	/**
	 * 初始化图标控件
	 */
	private void initZoomControls() {
		try {
			Class classType = Class.forName("android.webkit.WebView");
			// The method is looked up by name; any failure, such as a missing method or a null
			// controller, is caught, logged and reported through AppErrorLogApi, and the buttons
			// stay visible.
			Method mMethod = classType.getMethod("getZoomButtonsController");
			((ZoomButtonsController) mMethod.invoke(webView)).getZoomControls().setVisibility(View.GONE);
		} catch (Exception e) {
			LogUtil.log(this.getClass(), "获取控制器-异常：" + e.getMessage());
			if (e != null) {
				new AppErrorLogApi(getApplicationContext()).logError(this.getClass().getName(), "getControlls()",
						e.getMessage(), new AndroidUtil().getNetworkOperatorName(this), "获取控制器-异常");
			}
		}
	}

	@Override
	public void onActivityStart() {
		super.onActivityStart();
		MobclickAgent.onPageStart("UrlActivity");

		// 得到标题
		String urlTitle = getIntent().getStringExtra("title");
		if (urlTitle != null) {
			titleText.setText(urlTitle);
		}
		String urlPath = getIntent().getStringExtra("url");
		// Loads only when nothing has been loaded yet, so a later onActivityStart after a stop
		// keeps the current page and its history.
		if (webView.getUrl() == null) {
			webView.loadUrl(urlPath);
		}
	}

	@Override
	public void onActivityStop() {
		super.onActivityStop();
		MobclickAgent.onPageEnd("UrlActivity");
	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		// Child views are removed before destroy, and nothing touches the WebView after this
		// point.
		webView.removeAllViews();
		webView.destroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// With history the page goes back and the method returns without calling super, so the
			// activity stays open; without history the key goes to super.onKeyDown.
			if (webView.canGoBack()) {
				webView.goBack();//返回上一页面
				
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
