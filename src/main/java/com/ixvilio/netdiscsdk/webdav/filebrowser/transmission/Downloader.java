/*
 * Copies one file from an SMB share to local storage and can resume a partial copy. The bytes go
 * into a sibling file named with LOADER_FILE_SUFFIX, starting at that file's current length. The
 * sibling is renamed to the target once it holds the whole file. mProgress and publishProgress
 * report progress. The loop stops with InterruptedException once Loader's EventBus handler has
 * stored a download cancel for this loader's id.
 */
package com.ixvilio.netdiscsdk.webdav.filebrowser.transmission;

import com.ixvilio.netdiscsdk.webdav.filebrowser.exception.AccessViolationException;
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

public abstract class Downloader extends Loader {
    @Override
    protected void safeLoad(LocalPath local, SambaPath samba) throws Throwable {
        SmbFile sambaFile;
        File localFile, localParent, localTmpFile;
        long localLength, sambaLength;
        RandomAccessFile localRaf = null;
        SmbRandomAccessFile sambaRaf = null;

        try {
            // Fails before any local folder or temp file is created for a missing remote file.
            sambaFile = new SmbFile(samba.getUrl(), samba.getAuth());
            if (!sambaFile.exists()) {
                throw new IllegalDirectoryPathException(
                        sambaFile.getPath() + " dose not exists.");
            }

            localFile = new File(local.getFullPath());
            localParent = new File(localFile.getParent());
            localTmpFile = new File(local.getFullPath() + Loader.LOADER_FILE_SUFFIX);

            MKLog.d(Downloader.class, "Download file: %s", sambaFile.getPath());
            MKLog.d(Downloader.class, "To path: %s", localFile.getPath());

            // A target that already has the remote length counts as downloaded. Any other length
            // is deleted and the file is fetched again through the temp file.
            if (localFile.exists()) {
                if (localFile.length() == sambaFile.length()) {
                    return;
                }
                localFile.delete();
            }

            // The isDirectory check accepts the case where mkdirs returns false because the folder
            // already exists.
            if (!localParent.exists() && !localParent.mkdirs() && !localParent.isDirectory()) {
                throw new AccessViolationException("Cannot create folders: " + localParent.getPath());
            }

            if (!localTmpFile.exists() && !localTmpFile.createNewFile() && !localTmpFile.isFile()) {
                throw new AccessViolationException("Cannot create file: " + localTmpFile.getPath());
            }

            localLength = localTmpFile.length();
            sambaLength = sambaFile.length();

            // A temp file longer than the source cannot be a prefix of it, so the copy restarts
            // from zero. A temp file of equal length is complete and only needs renaming.
            if (localLength > sambaLength) {
                localTmpFile.delete();
                localTmpFile.createNewFile();
                localLength = 0;
            } else if (localLength == sambaLength) {
                localTmpFile.renameTo(localFile);
                return;
            }

            // Mode rwd writes content to storage synchronously, so the temp file's length is a
            // usable resume offset on a later run.
            localRaf = new RandomAccessFile(localTmpFile, "rwd");
            sambaRaf = new SmbRandomAccessFile(sambaFile, "r");

            localRaf.seek(localLength);
            sambaRaf.seek(localLength);

            // Computed in long before narrowing. For 30 MB done of 120 MB: 100 * 31457280 /
            // 125829120 = 25.
            mProgress = (int) (100 * localLength / sambaLength);
            publishProgress(mProgress);

            int readNum;
            long progressTime = System.currentTimeMillis();
            byte[] b = new byte[64 * 1024];
            while ((readNum = sambaRaf.read(b)) != -1) {
                localRaf.write(b, 0, readNum);

                localLength += readNum;
                mProgress = (int) (100 * localLength / sambaLength);

                long currTime = System.currentTimeMillis();
                // mProgress changes on every 64 KiB chunk, but publishProgress runs at most about
                // once a second.
                if (currTime - progressTime > 1000) {
                    progressTime = currTime;
                    publishProgress(mProgress);
                }

                TimeUnit.MILLISECONDS.sleep(10);
                // Only a download cancel (upload false) carrying this loader's token stops the
                // loop. The temp file is left in place, so the next run resumes from it.
                if (mOperationEvent != null && !mOperationEvent.upload && mOperationEvent.token == getLoaderId()) {
                    throw new InterruptedException("InterruptedException");
                }
            }

            localTmpFile.renameTo(localFile);
        } catch (SmbException e) {
            // An InterruptedException raised inside the SMB transport arrives wrapped in a
            // TransportException. Rethrowing the inner exception lets getStateByThrowable map it
            // to STATE_INTERRUPT instead of retry or failed.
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
