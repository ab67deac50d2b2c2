/*
 * Replacement of the LeanCloud SDK class, written for this project (stubs/): keeps the activity
 * that push notifications open. Pushes reach the app's receivers as broadcasts whose extra
 * "com.avos.avoscloud.Data" holds the JSON the server sent.
 */
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

public class PushService {
    static Class<? extends Activity> defaultPushCallback;

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> activityClass) {
        defaultPushCallback = activityClass;
    }
}
