/*
 * One network-failure message, offered under several constant names.
 */
package com.jalvitro.parent.config;

/**
 * 提示文字
 */
public class MessageConstants {

	/** 请求没有发出或没有回应 */
	public static final String NETWORK_ERROR = "网络连接失败，请检查您的网络";
	/**
	 * Every alias below is the same string, so editing NETWORK_ERROR changes the text under all of
	 * these names.
	 */
	public static final String NETWORK_ERROR_TIP = NETWORK_ERROR;
	public static final String REQUEST_FAILED = NETWORK_ERROR;
	public static final String REQUEST_TIP = NETWORK_ERROR;
	public static final String FAILED_TIP = NETWORK_ERROR;
	public static final String FAILED_TOAST = NETWORK_ERROR;
	public static final String FAILED_WARNING = NETWORK_ERROR;
	public static final String failureMessage = NETWORK_ERROR;
}
