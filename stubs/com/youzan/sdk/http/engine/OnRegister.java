/*
 * Plain stand-in for the Youzan mall SDK (a mall web and its sign-in service, not served), written
 * for this project so that the malls tab runs: the result of a user registration.
 */
package com.youzan.sdk.http.engine;

public interface OnRegister {
    void onFailed(QueryError error);

    void onSuccess();
}
