/*
 * Plain stand-in for the Youzan mall SDK (a mall web and its sign-in service, not served), written
 * for this project so that the malls tab runs: the mall's user registration is taken as done at once.
 */
package com.youzan.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.youzan.sdk.http.engine.OnRegister;

public class YouzanSDK {

    public static void init(Context context, String clientId) {
    }

    public static void isDebug(boolean debug) {
    }

    public static void asyncRegisterUser(YouzanUser user, final OnRegister callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public static void syncRegisterUser(WebView webView, YouzanUser user) {
    }
}
