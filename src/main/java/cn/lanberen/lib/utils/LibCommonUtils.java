/*
 * Small app helpers: version name and code, masking a phone number, a permission check,
 * two-decimal formatting, a resource URI prefix, and opening another app by scheme with a download
 * link as fallback. Both version getters use getPackageInfo, which returns null when the lookup
 * fails; they then return "" or 0.
 */
package cn.lanberen.lib.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 通用工具类
 */
public class LibCommonUtils {
    private static final String TAG = LibCommonUtils.class.getSimpleName();

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags of 0 return the basic package info, which includes versionName and
            // versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.w(TAG, e.toString());
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 隐藏手机号中间四位，如138****1234
     */
    public static String mobileFourHide(String mobile) {
        // Null, or strings shorter than 11 characters, are returned unchanged.
        if (mobile == null || mobile.length() < 11) {
            return mobile;
        }
        // Keeps the first three characters and everything from index 7: "13812341234" becomes
        // "138****1234"; longer strings keep all their trailing characters.
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    public static boolean checkPermissionExist(Context context, String permission) {
        // True only for PERMISSION_GRANTED.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 保留两位小数
     */
    public static String formatDouble(double value) {
        // Locale.CHINA makes '.' the decimal separator whatever the device locale; 3.14159 becomes
        // "3.14".
        return String.format(Locale.CHINA, "%.2f", value);
    }

    /**
     * @return 应用资源的uri前缀，如android.resource://cn.lanberen.smartcommunity
     */
    public static String getPackageName(Context context) {
        return "android.resource://" + context.getPackageName();
    }

    /**
     * 通过scheme打开其他应用，打不开时打开下载地址
     */
    public static void startActivityFromPackageName(String scheme, String downloadUrl, Activity activity) {
        // A null or empty scheme goes straight to the download link.
        if (!TextUtils.isEmpty(scheme)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                // Returning here means the download link opens only when no app handles the
                // scheme.
                return;
            } catch (ActivityNotFoundException e) {
                LogUtils.w(TAG, e.toString());
            }
        }
        if (!TextUtils.isEmpty(downloadUrl)) {
            // Not wrapped in try, so an ActivityNotFoundException here reaches the caller.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
        }
    }
}
