/*
 * Shows a web page whose address arrives in the "url" intent extra. The WebView is created in code
 * and added to a container. It is set up for JavaScript, fit-to-width display and pinch zoom
 * without on-screen zoom buttons, and it loads on the first resume. Back presses walk the web
 * history before leaving, and the view is destroyed when the page is.
 */
package com.jalvitro.parent.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ZoomButtonsController;

import com.jalvitro.parent.R;
import com.jalvitro.parent.api.AppErrorLogApi;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;

public class InformationDetailActivity extends BaseActivity {

	private WebView webView;
	ProgressBar progressBar;
	private RelativeLayout webContainer;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_information_detail);
		webContainer = (RelativeLayout) findViewById(R.id.rl_webview);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Created in code with the application context and placed in rl_webview, filling it in
		// both directions.
		webView = new WebView(getApplicationContext());
		webView.setLayoutParams(params);
		webContainer.addView(webView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar4);
		webView.setWebViewClient(new InformationDetailWebViewClient(this));
		webView.setWebChromeClient(new InformationDetailChromeClient(this));
		initWebSettings();
	}

	@SuppressLint("NewApi")
	private void initWebSettings() {
		// 支持javascript
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBlockNetworkImage(false);
		// 设置可以支持缩放
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		// From API 11 the zoom buttons are hidden through the public setting. Older versions go
		// through reflection instead.
		if (Build.VERSION.SDK_INT >= 11) {
			// 设置出现缩放工具
			webView.getSettings().setBuiltInZoomControls(true);
			// 隐藏缩放按钮
			webView.getSettings().setDisplayZoomControls(false);
		} else {
			initZoomControls();
		}
		// From API 21 this lets pages loaded over HTTPS also load HTTP content.
		if (Build.VERSION.SDK_INT >= 21) {
			webView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
	}

	private void initZoomControls() {
		Method method = null;
		try {
			Class<?> webSettingsClass = Class
					.forName("android.webkit.WebView");// 解析class对象
			// getZoomButtonsController is looked up by name on WebView and called with no
			// arguments. If this throws, the catch logs the failure locally, sends it to
			// AppErrorLogApi, and the buttons stay as they were.
			method = webSettingsClass.getMethod("getZoomButtonsController",
					new Class[0]);
			ZoomButtonsController controller = (ZoomButtonsController) method
					.invoke(webView);
			controller.getZoomControls().setVisibility(View.GONE);
		} catch (Exception e) {
			LogUtil.log(getClass(), "获取控制器-异常：" + e.getMessage());
			if (e != null) {
				new AppErrorLogApi(getApplicationContext()).logError(
						this.getClass().getName(), "getControlls()",
						e.getMessage(), new AndroidUtil().getVersionName(context),
						"获取控制器-异常：");
			}
		}
	}

	@Override
	public void onPageResume() {
		super.onPageResume();
		MobclickAgent.onPageStart("InformationDetailActivity");
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		// Loads only when nothing is loaded yet. Coming back to the activity therefore keeps the
		// current page and its history instead of reloading the extra's URL.
		if (webView.getUrl() == null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onPagePause() {
		super.onPagePause();
		MobclickAgent.onPageEnd("InformationDetailActivity");
	}

	@Override
	public void onPageDestroy() {
		super.onPageDestroy();
		// Child views are removed before destroy(). The WebView must not be used after this.
		webView.removeAllViews();
		webView.destroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back goes to the previous web page while there is one. Only when there is none does the
		// activity handle the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
