package com.ixvilio.rpcsdk.http.httputils.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * CookieStore接口
 */
public interface CookieStore {

    /**
     * 将Cookie保存到对应的路径
     */
    void add(HttpUrl uri, List<Cookie> cookie);


    /**
     * 获取对应路径的cookie
     */
    List<Cookie> get(HttpUrl uri);


    /**
     * 获取保存的所有cookie
     */
    List<Cookie> getCookies();


    /**
     * 移除指定路径的指定cookie
     */
    boolean remove(HttpUrl uri, Cookie cookie);


    /**
     * 移除所有cookie
     */
    boolean removeAll();
}
