/*
 * Reads and writes String and int values in a private SharedPreferences file named by the caller;
 * each call gets the file by name from the context.
 */
package cn.lanberen.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类，fileName为文件名
 */
public class PreferenceUtils {

    private static SharedPreferences getPreferences(Context context, String fileName) {
        // MODE_PRIVATE makes the file accessible only to this app.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String fileName, String key, String defValue) {
        return getPreferences(context, fileName).getString(key, defValue);
    }

    public static void putString(Context context, String fileName, String key, String value) {
        // apply writes to disk in the background, but the new value is visible to later get calls
        // at once.
        getPreferences(context, fileName).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String fileName, String key, int defValue) {
        return getPreferences(context, fileName).getInt(key, defValue);
    }

    public static void putInt(Context context, String fileName, String key, int value) {
        getPreferences(context, fileName).edit().putInt(key, value).apply();
    }
}
