/*
 * Stand-in for ShareSDK (cn.sharesdk), which is not served by any registry. Platforms hand the
 * share on to Android's ACTION_SEND chooser and report to the PlatformActionListener. Only the
 * members the app calls exist.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private static Context sContext;

    public static void initSDK(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void stopSDK(Context context) {
        sContext = null;
    }

    /**
     * The platform shares through the context given to initSDK.
     */
    public static Platform getPlatform(String name) {
        return new Platform(sContext, name);
    }

    public static Platform getPlatform(Context context, String name) {
        initSDK(context);
        return getPlatform(name);
    }
}
