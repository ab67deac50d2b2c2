/*
 * Replacement of the LeanCloud SDK class, written for this project (stubs/): result of a login; the user is the new current user.
 */
package com.avos.avoscloud;

public abstract class LogInCallback<T extends AVUser> extends AVCallback<T> {
    public abstract void done(T user, AVException e);

    @Override
    protected final void internalDone0(T t, AVException e) {
        done(t, e);
    }
}
