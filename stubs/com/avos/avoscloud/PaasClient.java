/*
 * Replacement of the LeanCloud SDK class, written for this project (stubs/): sends each call as
 * JSON over HTTP to the server that AVOSCloud names (REST paths under /1.1/), with the app keys and
 * the current user's session token (or the one given; "" for none) as headers. Asynchronous calls
 * run on a background thread; with sync=true the callback has run before postObject returns.
 */
package com.avos.avoscloud;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class PaasClient {
    private static final PaasClient INSTANCE = new PaasClient();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "avoscloud");
        thread.setDaemon(true);
        return thread;
    });

    public static PaasClient cloudInstance() {
        return INSTANCE;
    }

    public void postObject(String path, String json, boolean sync, GenericObjectCallback callback) {
        request("POST", path, json.getBytes(StandardCharsets.UTF_8), "application/json", null, sync, callback);
    }

    void request(final String method, final String path, final byte[] body, final String contentType,
                 final String sessionToken, boolean sync, final GenericObjectCallback callback) {
        Runnable call = () -> {
            String content = null;
            int status;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(AVOSCloud.serverUrl() + "/1.1/" + path).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                connection.setRequestMethod(method);
                connection.setRequestProperty("X-LC-Id", String.valueOf(AVOSCloud.applicationId));
                connection.setRequestProperty("X-LC-Key", String.valueOf(AVOSCloud.clientKey));
                String session = sessionToken;
                if (session == null && AVUser.getCurrentUser() != null) {
                    session = AVUser.getCurrentUser().getSessionToken();
                }
                if (session != null && !session.isEmpty()) {
                    connection.setRequestProperty("X-LC-Session", session);
                }
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", contentType);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                }
                status = connection.getResponseCode();
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                content = in == null ? null : read(in);
                connection.disconnect();
            } catch (IOException e) {
                callback.onFailure(e, content);
                return;
            }
            if (status < 400) {
                callback.onSuccess(content, null);
            } else {
                callback.onFailure(new AVException(status, "HTTP " + status), content);
            }
        };
        if (sync) {
            call.run();
        } else {
            EXECUTOR.execute(call);
        }
    }

    interface JsonReply {
        void done(JSONObject json, AVException e);
    }

    /** A request with a JSON body (or none) whose reply is a JSON object. */
    void requestJson(String method, String path, JSONObject body, String sessionToken, boolean sync,
                     final JsonReply reply) {
        byte[] bytes = body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8);
        request(method, path, bytes, "application/json", sessionToken, sync, new GenericObjectCallback() {
            @Override
            public void onSuccess(String content, AVException e) {
                JSONObject json;
                try {
                    json = content == null || content.isEmpty() ? new JSONObject() : new JSONObject(content);
                } catch (JSONException ex) {
                    reply.done(null, new AVException(107, "invalid JSON reply", ex));
                    return;
                }
                reply.done(json, null);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                reply.done(null, AVErrorUtils.createException(error, content));
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
