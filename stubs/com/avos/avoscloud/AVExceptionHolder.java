/*
 * Replacement of the LeanCloud SDK class, written for this project (stubs/): holds the error of a
 * synchronous call for the thread that made it.
 */
package com.avos.avoscloud;

public class AVExceptionHolder {
    private static final ThreadLocal<AVException> HOLDER = new ThreadLocal<>();

    public static void add(AVException e) {
        HOLDER.set(e);
    }

    public static boolean exists() {
        return HOLDER.get() != null;
    }

    public static AVException remove() {
        AVException e = HOLDER.get();
        HOLDER.remove();
        return e;
    }
}
