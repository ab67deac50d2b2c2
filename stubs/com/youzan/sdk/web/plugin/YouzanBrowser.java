/*
 * Plain stand-in for the Youzan mall SDK (a mall web and its sign-in service, not served), written
 * for this project so that the malls tab runs: the mall's web view; the mall page sends no events here, so subscribed events are only kept.
 */
package com.youzan.sdk.web.plugin;

import android.content.Context;
import android.webkit.WebView;

import com.youzan.sdk.web.event.UserInfoEvent;

import java.util.ArrayList;
import java.util.List;

public class YouzanBrowser extends WebView {
    private final List<UserInfoEvent> mEvents = new ArrayList<>();

    public YouzanBrowser(Context context) {
        super(context);
    }

    public void subscribe(UserInfoEvent event) {
        mEvents.add(event);
    }
}
