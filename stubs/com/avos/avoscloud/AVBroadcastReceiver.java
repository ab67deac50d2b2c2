/*
 * Replacement of the LeanCloud SDK class, written for this project (stubs/): base of the app's
 * push receivers; the push JSON is in the extra "com.avos.avoscloud.Data".
 */
package com.avos.avoscloud;

import android.content.BroadcastReceiver;

public abstract class AVBroadcastReceiver extends BroadcastReceiver {
}
