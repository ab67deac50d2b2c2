/*
 * Lets an object expose the CookieStore that holds its cookies.
 */
package com.ixvilio.rpcsdk.http.httputils.cookie.store;

public interface HasCookieStore
{
    CookieStore getCookieStore();
}
