package com.jalvitro.parent.util;

/**
 * @Description 日志工具类
 */
public class LogUtil {

    /**
     * Does nothing, so every message passed here is dropped.
     */
    public static void log(Class<?> cls, String what) {
    }
}
