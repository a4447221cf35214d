package com.jalvitro.parent.request;

import android.content.Context;

import com.jalvitro.parent.util.LogUtil;

/**
 * 页面浏览统计：记录打开的页面名
 */
public class StatisticsReporter {

	public void report(Context context, String screenName) {
		LogUtil.debug(StatisticsReporter.class, "page view: " + screenName);
	}

	public void reportPage(Context context, String screenName) {
		report(context, screenName);
	}
}
