/*
 * execute builds the Request on the caller's thread and queues it on the shared client. Each reply
 * or failure then reaches a single callback method through mainHandler.
 */
package com.ixvilio.rpcsdk.http.httputils.request;

import android.os.Handler;
import android.os.Looper;

import com.ixvilio.rpcsdk.http.httputils.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Sends an OtherRequest on OkHttp's threads and hands the parsed result to the callback on the
 * main thread.
 */
public class RequestCall {

    /**
     * One client serves every call, so all calls share its connection pool and its 15-second
     * connect and read timeouts.
     */
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    private final OtherRequest request;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RequestCall(OtherRequest request) {
        this.request = request;
    }

    public void execute(final Callback callback) {
        final int id = request.getId();
        // generateRequest runs here, so a malformed URL throws out of execute instead of reaching
        // onError.
        final Call call = sClient.newCall(request.generateRequest());
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                sendError(callback, call, e, id);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    // A status outside 200-299, such as 404, becomes an IOException that names the
                    // code, and parseNetworkResponse is not called.
                    if (!response.isSuccessful()) {
                        sendError(callback, call, new IOException("request failed, response's code is : " + response.code()), id);
                        return;
                    }
                    // Runs on OkHttp's thread, so parsing may read the body but must not touch
                    // views.
                    final Object result = callback.parseNetworkResponse(response, id);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, id);
                        }
                    });
                } catch (Exception e) {
                    // Any exception thrown while parsing goes to onError, and onResponse is
                    // skipped.
                    sendError(callback, call, e, id);
                } finally {
                    // Also runs after the early return. The body is closed as soon as parsing
                    // ends, so the parsed result must not need to read it later.
                    response.close();
                }
            }
        });
    }

    private void sendError(final Callback callback, final Call call, final Exception e, final int id) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
            }
        });
    }
}
