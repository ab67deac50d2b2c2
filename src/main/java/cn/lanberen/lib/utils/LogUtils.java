/*
 * Thin wrappers around android.util.Log. Each checks the public static DEBUG flag first, so
 * setting it to false silences every level.
 */
package cn.lanberen.lib.utils;

import android.util.Log;

/**
 * 日志工具类，DEBUG为true时才输出
 */
public class LogUtils {
    public static boolean DEBUG = true;

    public static void d(String tag, Object msg) {
        // String.valueOf turns a null msg into "null" instead of passing null to Log.
        if (DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (DEBUG) Log.d(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        if (DEBUG) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (DEBUG) Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (DEBUG) Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        if (DEBUG) Log.e(tag, msg);
    }
}
