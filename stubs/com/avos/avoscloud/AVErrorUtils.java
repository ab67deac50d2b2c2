/*
 * Replacement of the LeanCloud SDK class, written for this project (stubs/): turns a failed
 * request into an AVException, taking code and text from a {"code":..,"error":..} body when the
 * server sent one, and keeping the failure as the cause.
 */
package com.avos.avoscloud;

import org.json.JSONException;
import org.json.JSONObject;

public class AVErrorUtils {
    public static AVException createException(Throwable t, String content) {
        if (content != null) {
            try {
                JSONObject json = new JSONObject(content);
                if (json.has("code")) {
                    return new AVException(json.getInt("code"), json.optString("error", content), t);
                }
            } catch (JSONException e) {
                // not a LeanCloud error body
            }
        }
        int code = t instanceof AVException ? ((AVException) t).getCode() : 0;
        String message = content != null ? content : (t != null ? t.getMessage() : null);
        return new AVException(code, message, t);
    }
}
