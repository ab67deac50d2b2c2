/*
 * Replacement of the LeanCloud SDK class, written for this project (stubs/): keeps the application
 * context and keys and tells the other stub classes which server to talk to. The server URL comes
 * from the system property "avoscloud.server", else the SharedPreferences "avoscloud" value
 * "server", else http://127.0.0.1:8870 (the backend stand-in, stubs/standin/leancloud).
 */
package com.avos.avoscloud;

import android.content.Context;
import android.content.SharedPreferences;

public class AVOSCloud {
    public static final int DEFAULT_PORT = 8870;
    static final String PREFERENCES = "avoscloud";

    static Context applicationContext;
    static String applicationId;
    static String clientKey;

    public static void initialize(Context context, String appId, String appKey) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        applicationId = appId;
        clientKey = appKey;
    }

    static SharedPreferences preferences() {
        return applicationContext == null ? null
                : applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    static String serverUrl() {
        String url = System.getProperty("avoscloud.server");
        SharedPreferences preferences = preferences();
        if ((url == null || url.isEmpty()) && preferences != null) {
            url = preferences.getString("server", null);
        }
        if (url == null || url.isEmpty()) {
            url = "http://127.0.0.1:" + DEFAULT_PORT;
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
