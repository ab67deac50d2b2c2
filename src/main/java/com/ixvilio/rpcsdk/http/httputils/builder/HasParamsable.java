/*
 * Request builders that take string parameters as a map or as single pairs.
 */
package com.ixvilio.rpcsdk.http.httputils.builder;

import java.util.Map;

public interface HasParamsable
{
    OkHttpRequestBuilder params(Map<String, String> params);
    OkHttpRequestBuilder addParams(String key, String val);
}
