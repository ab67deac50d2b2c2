package com.socks.library;

import android.util.Log;

/**
 * Stand-in for the KLog logging library (not served): the members the code calls, written to
 * android.util.Log.
 */
public class KLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
