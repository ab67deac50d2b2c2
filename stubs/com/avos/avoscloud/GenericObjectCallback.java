/*
 * Replacement of the LeanCloud SDK class, written for this project (stubs/): raw reply of a
 * PaasClient request, called on the thread that ran the request.
 */
package com.avos.avoscloud;

public abstract class GenericObjectCallback {
    public abstract void onSuccess(String content, AVException e);

    public abstract void onFailure(Throwable error, String content);
}
