/*
 * Maps each stored preference value to one key string. Several constant names can share a key, so
 * code written at different times reads the same entry. Keys that have a single name come at the
 * end.
 */
package com.jalvitro.parent.config;

/**
 * 偏好配置项的键（util.ConfigPrefs 的 "config" 文件）。
 * <p>
 * 几代代码用不同的名字读写同一个值：同一个值的别名取同一个键，这样一处写入、各处都能读到。
 */
public class PrefKeys {

	/** 登录用户id（int）。登录时写入 CHILD_ID，其余代码按下列各名字读取 */
	public static final String USER_ID = "user_id";
	/**
	 * Writing under CHILD_ID and reading under UID, PARENT_ID, ACCOUNT_ID or userIdKey all reach
	 * the same "user_id" entry.
	 */
	public static final String CHILD_ID = USER_ID;
	public static final String UID = USER_ID;
	public static final String PARENT_ID = USER_ID;
	public static final String ACCOUNT_ID = USER_ID;
	public static final String userIdKey = USER_ID;

	/** 登录账号（手机号，String） */
	public static final String LOGIN_NAME = "login_name";
	public static final String USER_NAME = LOGIN_NAME;
	public static final String ACCOUNT = LOGIN_NAME;

	/** 登录令牌（String） */
	public static final String TOKEN = "token";
	public static final String ACCESS_TOKEN = TOKEN;
	public static final String USER_TOKEN = TOKEN;
	public static final String SESSION_KEY = TOKEN;
	public static final String tokenKey = TOKEN;

	/** 亲情关系/角色（String），决定主界面是否有资讯页 */
	public static final String PARENT_TYPE_ID = "parent_type_id";
	/**
	 * Another name for the role entry. Both names read and write the same value.
	 */
	public static final String SENDEE_TYPE = PARENT_TYPE_ID;

	/** 手机号（String），即登录名：改手机号时写入、改完后各处随登录名读取 */
	public static final String PHONE = LOGIN_NAME;
	public static final String PHONE_NUMBER = PHONE;

	/** 绑定的邮箱（String） */
	public static final String EMAIL = "email";
	public static final String USER_EMAIL = EMAIL;

	/** 引导页已显示（boolean） */
	public static final String GUIDE_SHOWN = "guide_shown";

	/**
	 * These keys have one name each. Their value types are set by whichever code stores them.
	 */
	public static final String CLASS_ID = "class_id";
	public static final String SCHOOL_ID = "school_id";
	public static final String STUDENT_INDEX = "student_index";
	public static final String SYS_NOTICE_COUNT = "sys_notice_count";
	public static final String REGION_ID = "region_id";
	public static final String CACHE_KEY = "cache_key";

	/** 各推送平台的注册id（String） */
	public static final String JPUSH_ID_KEY = "jpush_id";
	public static final String GETUI_ID_KEY = "getui_id";
	public static final String XIAOMI_ID_KEY = "xiaomi_id";
	public static final String HUAWEI_ID_KEY = "huawei_id";
}
