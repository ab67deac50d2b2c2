/*
 * Plain stand-in for the Youzan mall SDK (a mall web and its sign-in service, not served), written
 * for this project so that the malls tab runs: the mall page asking for the user.
 */
package com.youzan.sdk.web.event;

import com.youzan.sdk.web.bridge.IBridgeEnv;

public abstract class UserInfoEvent {
    public abstract void call(IBridgeEnv env);
}
