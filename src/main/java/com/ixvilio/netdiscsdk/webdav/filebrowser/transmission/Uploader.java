/*
 * Copies one local file to an SMB share and can resume a partial upload. This mirrors Downloader
 * with the roles swapped: the temp file with LOADER_FILE_SUFFIX lives on the share, its length is
 * the resume offset, and it is renamed over the target when complete. The loop publishes progress
 * and throws InterruptedException when Loader has stored an upload cancel carrying this loader's
 * id.
 */
package com.ixvilio.netdiscsdk.webdav.filebrowser.transmission;

import com.ixvilio.netdiscsdk.webdav.filebrowser.exception.IllegalDirectoryPathException;
import com.ixvilio.netdiscsdk.webdav.filebrowser.impl.local.LocalPath;
import com.ixvilio.netdiscsdk.webdav.filebrowser.impl.samba.SambaPath;
import com.ixvilio.netdiscsdk.webdav.log.MKLog;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbRandomAccessFile;
import jcifs.util.transport.TransportException;

public abstract class Uploader extends Loader {
    @Override
    protected void safeLoad(LocalPath local, SambaPath samba) throws Throwable {
        File localFile;
        SmbFile sambaFile, sambaParent, sambaTmpFile;
        long localLength, sambaLength;
        RandomAccessFile localRaf = null;
        SmbRandomAccessFile sambaRaf = null;

        try {
            localFile = new File(local.getFullPath());
            if (!localFile.exists()) {
                throw new IllegalDirectoryPathException(
                        localFile.getPath() + " dose not exists.");
            }

            sambaFile = new SmbFile(samba.getUrl(), samba.getAuth());
            sambaParent = new SmbFile(sambaFile.getParent(), samba.getAuth());
            // The partial upload lives next to the target on the share, so a later run can
            // continue from its length.
            sambaTmpFile = new SmbFile(samba.getUrl() + Loader.LOADER_FILE_SUFFIX, samba.getAuth());

            MKLog.d(Uploader.class, "Upload file: %s", localFile.getPath());
            MKLog.d(Uploader.class, "To path: %s", sambaFile.getPath());

            // A remote file of the local length counts as uploaded. Any other length is deleted
            // and the file is sent again through the temp file.
            if (sambaFile.exists()) {
                if (sambaFile.length() == localFile.length()) {
                    return;
                }
                sambaFile.delete();
            }

            if (!sambaParent.exists()) {
                sambaParent.mkdirs();
            }

            if (!sambaTmpFile.exists()) {
                sambaTmpFile.createNewFile();
            }

            localLength = localFile.length();
            sambaLength = sambaTmpFile.length();

            // A remote temp file longer than the local file cannot be a prefix of it, so the
            // upload restarts from zero. A temp file of equal length only needs renaming.
            if (sambaLength > localLength) {
                sambaTmpFile.delete();
                sambaTmpFile.createNewFile();
                sambaLength = 0;
            } else if (sambaLength == localLength) {
                sambaTmpFile.renameTo(sambaFile);
                return;
            }

            localRaf = new RandomAccessFile(localFile, "r");
            sambaRaf = new SmbRandomAccessFile(sambaTmpFile, "rw");

            // Both sides seek to the remote temp length so the upload continues where it stopped.
            localRaf.seek(sambaLength);
            sambaRaf.seek(sambaLength);

            // For 8 MB sent of 32 MB: 100 * 8388608 / 33554432 = 25, computed in long.
            mProgress = (int) (100 * sambaLength / localLength);
            publishProgress(mProgress);

            int readNum;
            long progressTime = System.currentTimeMillis();
            byte[] b = new byte[64 * 1024];
            while ((readNum = localRaf.read(b)) != -1) {
                sambaRaf.write(b, 0, readNum);

                sambaLength += readNum;
                mProgress = (int) (100 * sambaLength / localLength);

                long currTime = System.currentTimeMillis();
                if (currTime - progressTime > 1000) {
                    progressTime = currTime;
                    publishProgress(mProgress);
                }

                TimeUnit.MILLISECONDS.sleep(10);
                // Only an upload cancel carrying this token stops the loop. The remote temp file
                // is kept for resuming.
                if (mOperationEvent != null && mOperationEvent.upload && mOperationEvent.token == getLoaderId()) {
                    throw new InterruptedException("InterruptedException");
                }
            }

            sambaTmpFile.renameTo(sambaFile);
        } catch (SmbException e) {
            // An InterruptedException raised in the SMB transport comes wrapped in a
            // TransportException. Rethrowing it unwrapped lets getStateByThrowable report
            // STATE_INTERRUPT instead of retry or failed.
            Throwable cause = e.getRootCause();
            if (cause != null && cause instanceof TransportException) {
                Throwable transportExCause = ((TransportException) cause).getRootCause();
                if (transportExCause != null && transportExCause instanceof InterruptedException) {
                    throw transportExCause;
                }
            }
            throw e;
        } finally {
            if (localRaf != null) {
                localRaf.close();
            }

            if (sambaRaf != null) {
                sambaRaf.close();
            }
        }
    }
}
