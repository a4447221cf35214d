/*
 * Error codes of the older API responses, and preference keys that point at PrefKeys values.
 */
package com.jalvitro.parent.config;

/**
 * 旧版接口的常量
 */
public class Constants {

	/** 返回的 error 码 */
	public static final int ERROR_SUCCESS = 0;
	public static final int ERROR_FAILED = 1;
	public static final int ERROR_UNLOGGED = 2;

	/** 偏好配置项的键，与 PrefKeys 同值 */
	public static final String KEY_USER_ID = PrefKeys.USER_ID;
	/**
	 * USER_TYPE resolves to the same key as KEY_USER_ID, so reading it returns the user id value.
	 */
	public static final String USER_TYPE = PrefKeys.USER_ID;
	public static final String KEY_TOKEN = PrefKeys.TOKEN;
}
