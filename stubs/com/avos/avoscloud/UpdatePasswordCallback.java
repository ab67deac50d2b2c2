/*
 * Replacement of the LeanCloud SDK class, written for this project (stubs/): end of a password change.
 */
package com.avos.avoscloud;

public abstract class UpdatePasswordCallback extends AVCallback<Void> {
    public abstract void done(AVException e);

    @Override
    protected final void internalDone0(Void v, AVException e) {
        done(e);
    }
}
