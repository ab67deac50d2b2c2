/*
 * Plain stand-in for the Youzan mall SDK (a mall web and its sign-in service, not served), written
 * for this project so that the malls tab runs: a failed request.
 */
package com.youzan.sdk.http.engine;

public class QueryError {
}
