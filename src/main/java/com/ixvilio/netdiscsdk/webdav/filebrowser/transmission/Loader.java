/*
 * Base class for the SMB transfer tasks. run registers with the default EventBus for the span of
 * super.run, so cancel events posted meanwhile reach onEventMainThread. That handler stores them
 * in mOperationEvent, which the subclass's transfer loop polls. onRun checks the two paths from
 * the abstract getters and hands them to safeLoad. getStateByThrowable maps what a transfer throws
 * to a failed, retry or interrupt state.
 */
package com.ixvilio.netdiscsdk.webdav.filebrowser.transmission;

import com.ixvilio.netdiscsdk.webdav.concurrent.SafeRunnable;
import com.ixvilio.netdiscsdk.webdav.exception.LocalSpaceNotEnoughException;
import com.ixvilio.netdiscsdk.webdav.exception.RemoteSpaceNotEnoughException;
import com.ixvilio.netdiscsdk.webdav.filebrowser.impl.local.LocalPath;
import com.ixvilio.netdiscsdk.webdav.filebrowser.impl.samba.SambaPath;
import com.ixvilio.netdiscsdk.webdav.jackrabbit.event.LoaderInterruptedEvent;
import com.ixvilio.netdiscsdk.webdav.log.MKLog;

import de.greenrobot.event.EventBus;

import java.io.FileNotFoundException;
import java.util.concurrent.TimeUnit;

import jcifs.smb.SmbException;

public abstract class Loader extends SafeRunnable {
    /**
     * Appended to the target path to name the in-progress copy that Downloader and Uploader resume
     * from.
     */
    public static final String LOADER_FILE_SUFFIX = ".temp";

    /**
     * Written on the main thread by the EventBus handler and read by the transfer loop after each
     * chunk.
     */
    protected LoaderInterruptedEvent mOperationEvent;
    /**
     * Percent done, 0 to 100, updated per chunk even when publishing is throttled.
     */
    protected int mProgress;

    /**
     * Called by EventBus with cancel requests. Only those whose token is getLoaderId() are kept,
     * so a cancel for another transfer can't replace this one's; the transfer loop polls
     * mOperationEvent after each chunk.
     */
    public void onEventMainThread(LoaderInterruptedEvent event) {
        if (event.token == getLoaderId()) {
            mOperationEvent = event;
        }
    }

    @Override
    protected void onRun() throws Throwable {
        TimeUnit.MILLISECONDS.sleep(10);

        LocalPath local = getLocalPath();
        SambaPath samba = getSambaPath();
        // The message names the missing path, checking local first.
        if (local == null || samba == null) {
            throw new IllegalArgumentException(
                    (local == null ? "Local" : "Samba") + " path is illegal.");
        }

        safeLoad(local, samba);
    }

    protected abstract void safeLoad(LocalPath local, SambaPath samba) throws Throwable;

    @Override
    protected RunnableState getStateByThrowable(Throwable t) {
        RunnableState state;
        MKLog.e(Loader.class, "Throw: %s. Message: %s", t, t.getMessage());
        // Only NT_STATUS_UNSUCCESSFUL is final; every other SMB status is retried.
        if (t instanceof SmbException) {
            int status = ((SmbException) t).getNtStatus();
            MKLog.e(Loader.class, "status: %d", status);
            switch (status) {
                case SmbException.NT_STATUS_UNSUCCESSFUL:
                    state = RunnableState.STATE_FAILED;
                    break;
                default:
                    state = RunnableState.STATE_RETRY;
                    break;
            }
        } else if (t instanceof FileNotFoundException) {
            state = RunnableState.STATE_FAILED;
        } else if (t instanceof InterruptedException) {
            state = RunnableState.STATE_INTERRUPT;
        } else if (t instanceof LocalSpaceNotEnoughException) {
            state = RunnableState.STATE_FAILED;
        } else if (t instanceof RemoteSpaceNotEnoughException) {
            state = RunnableState.STATE_FAILED;
        } else {
            state = RunnableState.STATE_RETRY;
        }

        return state;
    }

    @Override
    public void run() {
        // Cancel events reach this task only while it is registered.
        EventBus.getDefault().register(this);
        super.run();
        EventBus.getDefault().unregister(this);
    }

    /**
     * No-op hook for subclasses, called synchronously from publishProgress on the thread running
     * safeLoad.
     */
    protected void onProgressUpdate(int progress) {

    }

    protected void publishProgress(int progress) {
        onProgressUpdate(progress);
    }

    public int getProgress() {
        return mProgress;
    }

    protected abstract LocalPath getLocalPath();

    protected abstract SambaPath getSambaPath();

    /**
     * Compared with each cancel event's token to pick out those meant for this transfer.
     */
    protected abstract long getLoaderId();
}
