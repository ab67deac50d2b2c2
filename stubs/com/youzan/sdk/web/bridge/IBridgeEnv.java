/*
 * Plain stand-in for the Youzan mall SDK (a mall web and its sign-in service, not served), written
 * for this project so that the malls tab runs: the page an event came from.
 */
package com.youzan.sdk.web.bridge;

import android.webkit.WebView;

public interface IBridgeEnv {
    WebView getWebView();
}
