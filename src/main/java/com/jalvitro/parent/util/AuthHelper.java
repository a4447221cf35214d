/*
 * Reads the login token saved in preferences, or an empty string when none is stored.
 */
package com.jalvitro.parent.util;

import android.content.Context;

import com.jalvitro.parent.config.PrefKeys;

/**
 * 请求用的授权码：登录后保存的令牌
 */
public class AuthHelper {

	public String getAuthCode(Context context) {
		return ConfigPrefs.getString(context, PrefKeys.TOKEN, "");
	}
}
