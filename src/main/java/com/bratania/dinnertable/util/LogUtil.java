/*
 * Logs under one tag and drops messages below the level set: after setLogLevel(Log.INFO), debug
 * output stops while error output still appears.
 */
package com.bratania.dinnertable.util;

import android.util.Log;

/**
 * 日志工具类
 * 级别同 android.util.Log 的优先级，低于 setLogLevel 所设级别的日志不输出
 */
public class LogUtil {
    private static final String TAG = "DinnerTable";
    private static int logLevel = Log.VERBOSE;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void debug(String msg) {
        if (logLevel <= Log.DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void error(String msg, Throwable t) {
        if (logLevel <= Log.ERROR) {
            Log.e(TAG, msg, t);
        }
    }
}
