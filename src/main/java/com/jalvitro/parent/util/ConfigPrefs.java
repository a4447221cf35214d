/*
 * Stores and reads string, int and boolean settings in one private SharedPreferences file named
 * "config". Every method lazily opens that file into a static field on first use, so all callers
 * share one instance. Writers commit synchronously, so a read that follows a write sees the new
 * value.
 */
package com.jalvitro.parent.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigPrefs { //用于存取应用程序偏好配置项
	public static final String CONFIG_NAME = "config"; //配置文件名
	/**
	 * Opened from the Context of whichever call comes first; once it is set, the Context passed to
	 * later calls is ignored.
	 */
	private static SharedPreferences prefs;
	
	/**
	 * 存取字符串
	 */
	public static void putString(Context ctx, String key, String value) {
		if(prefs == null)
			prefs = ctx.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit() writes to disk on the calling thread and returns only when the write is done,
		// so a caller on the main thread waits for it.
		editor.commit();
	}
	
	public static String getString(Context ctx, String key, String defVal) {
		if(prefs == null)
			prefs = ctx.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
		return prefs.getString(key, defVal);
	}

	/**
	 * 存取整型
	 */
	public static void putInt(Context ctx, String key, int value) {
		if(prefs == null)
			prefs = ctx.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static int getInt(Context ctx, String key, int defVal) {
		if(prefs == null)
			prefs = ctx.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
		// Returns defVal when the key is absent, but a key stored with another type throws
		// ClassCastException instead.
		return prefs.getInt(key, defVal);
	}
	
	/**
	 * 存取布尔型
	 */
	public static void putBoolean(Context ctx, String key, boolean value) {
		if(prefs == null)
			prefs = ctx.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public static boolean getBoolean(Context ctx, String key, boolean defVal) {
		if(prefs == null)
			prefs = ctx.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(key, defVal);
	}
	
	/**
	 * 移除key
	 */
	public static void remove(Context ctx, String key) {
		if(prefs == null)
			prefs = ctx.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(key);
		editor.commit();
	}
}
