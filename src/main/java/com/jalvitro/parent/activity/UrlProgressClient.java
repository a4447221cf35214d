/*
 * Chrome client that keeps UrlActivity's progress bar visible while load progress is 60 or lower
 * and hides it above that; for example, 60 shows it and 61 hides it.
 */
package com.jalvitro.parent.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class UrlProgressClient extends WebChromeClient
{
	final UrlActivity activity;
	
	UrlProgressClient(UrlActivity owner)
	{
		this.activity = owner;
	}
	
	@Override
	public void onProgressChanged(WebView view, int progress)
	{
		if(progress > 60)
		{
			activity.progressBar.setVisibility(View.GONE);
		}
		else
		{
			activity.progressBar.setVisibility(View.VISIBLE);
		}
	}
}
