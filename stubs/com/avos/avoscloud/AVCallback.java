/*
 * Replacement of the LeanCloud SDK class, written for this project (stubs/): base of the callbacks; internalDone delivers the result on the main looper.
 */
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

public abstract class AVCallback<T> {

    public void internalDone(final T t, final AVException e) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            internalDone0(t, e);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> internalDone0(t, e));
        }
    }

    public void internalDone(AVException e) {
        internalDone(null, e);
    }

    protected abstract void internalDone0(T t, AVException e);
}
