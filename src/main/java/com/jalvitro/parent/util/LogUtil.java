/*
 * Sends debug and error messages to the Android log, tagged with the given class's simple name;
 * logError only forwards to error.
 */
package com.jalvitro.parent.util;

import android.util.Log;

/**
 * @Description 日志工具类
 */
public class LogUtil {

    public static void log(Class<?> cls, String what) {
    }

    public static void debug(Class<?> cls, String what) {
        // String.valueOf turns a null message into the text "null", so a null what is accepted
        // here, while a null cls throws.
        Log.d(cls.getSimpleName(), String.valueOf(what));
    }

    public static void error(Class<?> cls, String what) {
        Log.e(cls.getSimpleName(), String.valueOf(what));
    }

    public static void logError(Class<?> cls, String what) {
        error(cls, what);
    }
}
