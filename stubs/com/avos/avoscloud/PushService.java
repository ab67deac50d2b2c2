/*
 * Replacement of the LeanCloud SDK class, written for this project (stubs/): the push channel.
 * setDefaultPushCallback (called once at application start) keeps the activity for notifications
 * and starts a background thread that asks the server every second for the pushes sent to this
 * installation (GET push/pending). Each push with an "action" reaches the app as a broadcast of
 * that action whose extra "com.avos.avoscloud.Data" holds the push JSON; pushes without an action
 * are only logged.
 */
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushService {
    private static final String TAG = "PushService";
    static Class<? extends Activity> defaultPushCallback;
    private static Thread receiver;

    public static synchronized void setDefaultPushCallback(Context context, Class<? extends Activity> activityClass) {
        defaultPushCallback = activityClass;
        if (receiver == null) {
            receiver = new Thread(() -> {
                while (true) {
                    try {
                        receive();
                    } catch (RuntimeException e) {
                        Log.w(TAG, "push channel: " + e);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }, "avoscloud-push");
            receiver.setDaemon(true);
            receiver.start();
        }
    }

    private static void receive() {
        final Context context = AVOSCloud.applicationContext;
        if (context == null) {
            return;
        }
        String id = AVInstallation.getCurrentInstallation().getInstallationId();
        PaasClient.cloudInstance().requestJson("GET", "push/pending?installationId=" + id, null, "", true,
                new PaasClient.JsonReply() {
                    @Override
                    public void done(JSONObject json, AVException e) {
                        JSONArray pushes = null;
                        if (e == null) {
                            pushes = json.optJSONArray("results");
                        }
                        for (int i = 0; pushes != null && i < pushes.length(); i++) {
                            JSONObject data = pushes.optJSONObject(i);
                            String action = data.optString("action", "");
                            if (action.isEmpty()) {
                                Log.d(TAG, "push without action: " + data);
                                continue;
                            }
                            final Intent intent = new Intent(action);
                            intent.setPackage(context.getPackageName());
                            intent.putExtra("com.avos.avoscloud.Data", data.toString());
                            new Handler(Looper.getMainLooper()).post(() -> context.sendBroadcast(intent));
                        }
                    }
                });
    }
}
