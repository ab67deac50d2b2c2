/*
 * Formats messages for android.util.Log so that formatting itself never fails: a broken pattern is
 * logged just as written.
 */
package com.ixvilio.netdiscsdk.webdav.log;

import android.util.Log;

/**
 * The SDK's log: String.format-style patterns, tagged with the calling class.
 */
public class MKLog {

    private static String format(String pattern, Object... params) {
        if (pattern == null) {
            return "null";
        }
        // Without params the pattern does not go through String.format, so a literal % stays as it
        // is.
        if (params == null || params.length == 0) {
            return pattern;
        }
        try {
            return String.format(pattern, params);
        } catch (RuntimeException e) {
            // For example, format("%d", "x") throws, so "%d" is logged unchanged.
            return pattern;
        }
    }

    public static void d(Class<?> cls, String pattern, Object... params) {
        Log.d(cls.getSimpleName(), format(pattern, params));
    }

    public static void e(Class<?> cls, String pattern, Object... params) {
        Log.e(cls.getSimpleName(), format(pattern, params));
    }
}
