/*
 * Collects query params and a URL for a GET request.
 */
package com.ixvilio.rpcsdk.http.httputils.builder;

import com.ixvilio.rpcsdk.http.httputils.request.OtherRequest;
import com.ixvilio.rpcsdk.http.httputils.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

public class GetBuilder extends OkHttpRequestBuilder implements HasParamsable {

    @Override
    public RequestCall build() {
        // No body and no content are passed, so OtherRequest moves the params into the query
        // string.
        return new OtherRequest(null, null, "GET", url, tag, params, headers, id).build();
    }

    @Override
    public GetBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    @Override
    public GetBuilder addParams(String key, String val) {
        // LinkedHashMap keeps the params in insertion order in the URL; a repeated key replaces
        // the earlier value.
        if (this.params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }
}
