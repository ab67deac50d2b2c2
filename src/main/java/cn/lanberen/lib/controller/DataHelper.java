/*
 * Watches a content Uri for as long as an Activity needs it. The constructor registers this
 * observer, notifyDataSetChange signals changes on given Uris, and release unregisters it.
 */
package cn.lanberen.lib.controller;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

/**
 * 数据帮助类
 */
public class DataHelper extends ContentObserver {
    private Activity mActivity;

    public DataHelper(Activity activity, String mUri) {
        // The no-argument Handler binds to the constructing thread's Looper, so that thread must
        // have one.
        super(new Handler());
        this.mActivity = activity;
        // Passing true also reports changes to descendant Uris.
        this.mActivity.getContentResolver().registerContentObserver(Uri.parse(mUri), true, this);
    }

    /**
     * 通知数据集改变了
     */
    public static void notifyDataSetChange(Context context, String... mUri) {
        if (context == null || mUri == null) return;
        for (String aMUri : mUri) {
            context.getApplicationContext().getContentResolver()
                    .notifyChange(Uri.parse(aMUri), null);
        }
    }

    /**
     * 注销观察者
     */
    public void release() {
        mActivity.getContentResolver().unregisterContentObserver(this);
    }
}
