package com.jalvitro.parent.wxapi;

/**
 * 微信开放平台配置
 */
public class WxConfig {
	/** 微信开放平台的 AppID */
	public static final String APP_ID = "YOUR_WX_APP_ID";
}
