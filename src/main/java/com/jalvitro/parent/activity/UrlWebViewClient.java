/*
 * WebView client that keeps every navigation inside the same WebView by loading the requested URL
 * itself and returning true.
 */
package com.jalvitro.parent.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class UrlWebViewClient extends WebViewClient
{
	final UrlActivity activity;
	
	UrlWebViewClient(UrlActivity owner)
	{
		this.activity = owner;
	}
	
	/**
	 * 当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序是否需要接管控制网页加载
	 * 如果应用程序接管，则返回true，否则返回false。
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		view.loadUrl(url);
		return true;
	}
}
