package com.ixvilio.netdiscsdk.webdav.jackrabbit.event;

/**
 * EventBus event that cancels the running download (upload false) or upload (upload true) whose
 * loader id equals token.
 */
public class LoaderInterruptedEvent {
    public final boolean upload;
    public final long token;

    public LoaderInterruptedEvent(boolean upload, long token) {
        this.upload = upload;
        this.token = token;
    }
}
