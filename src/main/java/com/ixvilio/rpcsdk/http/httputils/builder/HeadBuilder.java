/*
 * Builds an HTTP HEAD request from GetBuilder's settings, with null body arguments.
 */
package com.ixvilio.rpcsdk.http.httputils.builder;

import com.ixvilio.rpcsdk.http.httputils.request.OtherRequest;
import com.ixvilio.rpcsdk.http.httputils.request.RequestCall;

public class HeadBuilder extends GetBuilder {

    @Override
    public RequestCall build()
    {
        return new OtherRequest(null, null, "HEAD", url, tag, params, headers, id).build();
    }
}
