package com.ixvilio.netdiscsdk.webdav.concurrent;

import java.util.concurrent.TimeUnit;

/**
 * Runnable that never throws: whatever onRun throws is mapped by the subclass to a state, and a
 * retry state runs it again, up to MAX_RETRY times.
 */
public abstract class SafeRunnable implements Runnable {

    public enum RunnableState {
        STATE_FAILED,
        STATE_RETRY,
        STATE_INTERRUPT
    }

    private static final int MAX_RETRY = 3;
    private static final long RETRY_DELAY_MS = 1000;

    protected abstract void onRun() throws Throwable;

    protected abstract RunnableState getStateByThrowable(Throwable t);

    @Override
    public void run() {
        for (int i = 0; i <= MAX_RETRY; i++) {
            try {
                onRun();
                return;
            } catch (Throwable t) {
                if (getStateByThrowable(t) != RunnableState.STATE_RETRY) {
                    return;
                }
            }
            try {
                TimeUnit.MILLISECONDS.sleep(RETRY_DELAY_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
