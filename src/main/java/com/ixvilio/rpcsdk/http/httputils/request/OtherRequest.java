/*
 * generateRequest turns the stored parts into an OkHttp Request, and RequestCall calls it when the
 * request runs; build only wraps this object.
 */
package com.ixvilio.rpcsdk.http.httputils.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A request of any method: GET and HEAD carry the params in the URL, the others send requestBody,
 * or content as plain text.
 */
public class OtherRequest {

    private final RequestBody requestBody;
    private final String content;
    private final String method;
    private final String url;
    private final Object tag;
    private final Map<String, String> params;
    private final Map<String, String> headers;
    private final int id;

    public OtherRequest(RequestBody requestBody, String content, String method, String url, Object tag,
                        Map<String, String> params, Map<String, String> headers, int id) {
        this.requestBody = requestBody;
        this.content = content;
        this.method = method;
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.id = id;
    }

    public RequestCall build() {
        return new RequestCall(this);
    }

    public int getId() {
        return id;
    }

    Request generateRequest() {
        // HttpUrl.get throws IllegalArgumentException for a malformed URL, before any network work
        // starts.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        RequestBody body = requestBody;
        if ("GET".equals(method) || "HEAD".equals(method)) {
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    urlBuilder.addQueryParameter(param.getKey(), param.getValue());
                }
            }
            // OkHttp rejects a body on GET and HEAD, so any requestBody given here is dropped.
            body = null;
        } else if (body == null) {
            // Methods such as POST need a non-null body in OkHttp, so null content becomes an
            // empty text body.
            body = RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), content == null ? "" : content);
        }
        // A null tag is accepted and leaves the request untagged.
        Request.Builder builder = new Request.Builder().url(urlBuilder.build()).tag(tag).method(method, body);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        return builder.build();
    }
}
