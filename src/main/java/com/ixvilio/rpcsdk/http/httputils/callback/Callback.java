package com.ixvilio.rpcsdk.http.httputils.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Result of a RequestCall: the response is parsed on the network thread, and onResponse or
 * onError then run on the main thread.
 */
public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
