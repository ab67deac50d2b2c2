package com.brimelix.util;

import android.util.Log;

import com.brimelix.service.BuildConfig;

/**
 * Log wrapper of the BLE lock library; logs only in debug builds.
 */
public class LogTools {

    public static void e(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.w(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.i(tag, msg);
        }
    }
}
