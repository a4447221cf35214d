/*
 * Application object that sets up the WeChat API and push when it starts. It keeps a static list
 * of live screens, which BaseActivity adds to in onCreate and removes from in onDestroy.
 * finishActivities and exitApp use that list to close every open screen.
 */
package com.jalvitro.parent.activity;

import android.app.Activity;
import android.app.Application;

import com.jalvitro.parent.util.PushInitializer;
import com.jalvitro.parent.wxapi.WxConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：初始化推送和微信，保存打开着的界面
 */
public class BaseApplication extends Application {

	/** 微信接口，WXEntryActivity 用它处理回调 */
	public static IWXAPI wxApi;

	/** 打开着的界面，BaseActivity 创建时加入、销毁时移除 */
	private static final List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// wxApi is static and assigned only here, so it stays null until this onCreate has run.
		wxApi = WXAPIFactory.createWXAPI(this, WxConfig.APP_ID, true);
		wxApi.registerApp(WxConfig.APP_ID);
		PushInitializer.initPush(this);
	}

	static void addActivity(Activity activity) {
		activities.add(activity);
	}

	static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭所有界面
	 */
	public static void finishActivities() {
		// Loops over a copy, because finishing a screen leads to removeActivity, which changes the
		// list.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared after the loop. Later removeActivity calls for these screens find nothing to
		// remove.
		activities.clear();
	}

	/**
	 * 退出应用：关闭当前界面和其他所有界面
	 */
	public static void exitApp(Activity activity) {
		if (!activity.isFinishing()) {
			activity.finish();
		}
		finishActivities();
	}
}
