/*
 * Holds what every request builder passes on. url returns this base type, so calls such as
 * addParams must come before url in a chain.
 */
package com.ixvilio.rpcsdk.http.httputils.builder;

import com.ixvilio.rpcsdk.http.httputils.request.RequestCall;

import java.util.Map;

public abstract class OkHttpRequestBuilder {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;
    protected int id;

    public OkHttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public abstract RequestCall build();
}
