package com.jalvitro.parent.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The WebView of the web pages (ads, orders, resources), created in code and added to a
 * container. JavaScript is on, and a page talks to the app through the bridges added with
 * addJsInteractive: it calls window.&lt;name&gt;.postMessage(flag, message).
 */
public class CustomWebView extends WebView {

	/**
	 * The flag of the page's last bridge call, set before the bridge's onMessage runs. The pay
	 * pages send 4 with an order to pay and 5 to close the screen.
	 */
	public int flag;

	public interface JsInterface {
		/** The name the page reaches the bridge under. */
		String getName();

		/** Called on the WebView's bridge thread, not the UI thread. */
		void onMessage(String message);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public CustomWebView(Context context) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
	}

	public void addJsInteractive(JsInterface jsInterface) {
		addJavascriptInterface(new Bridge(jsInterface), jsInterface.getName());
	}

	public void setClient(WebViewClient client, WebChromeClient chromeClient) {
		setWebViewClient(client);
		setWebChromeClient(chromeClient);
	}

	/**
	 * Clears the page cache, on disk too, and the WebView databases of the app.
	 */
	public void clearCache(Context context) {
		clearCache(true);
		context.deleteDatabase("webview.db");
		context.deleteDatabase("webviewCache.db");
	}

	public class Bridge {
		private final JsInterface jsInterface;

		Bridge(JsInterface jsInterface) {
			this.jsInterface = jsInterface;
		}

		@JavascriptInterface
		public void postMessage(int flag, String message) {
			CustomWebView.this.flag = flag;
			jsInterface.onMessage(message);
		}
	}
}
