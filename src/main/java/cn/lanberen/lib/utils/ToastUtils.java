/*
 * Shows short toasts from any thread. A null context or empty message is ignored; calls on the
 * main thread show the toast at once, and calls from other threads post it to a Handler on the
 * main looper.
 */
package cn.lanberen.lib.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toast工具类，可在任意线程调用，空内容不显示
 */
public class ToastUtils {
    /**
     * Created on the main looper, so posted runnables always run on the UI thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void show(final Context context, final String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            // The context is held by the runnable until the main thread runs it.
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
