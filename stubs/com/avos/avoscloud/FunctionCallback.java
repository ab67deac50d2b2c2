/*
 * Replacement of the LeanCloud SDK class, written for this project (stubs/): result of a cloud function call. An abstract class: LeanCloudUtils reads the result type from the generic superclass of its anonymous subclasses.
 */
package com.avos.avoscloud;

public abstract class FunctionCallback<T> extends AVCallback<T> {
    public abstract void done(T object, AVException e);

    @Override
    protected final void internalDone0(T t, AVException e) {
        done(t, e);
    }
}
