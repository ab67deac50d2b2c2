/*
 * Tests resumable SMB transfers in both directions with a 3 MiB file. Each test runs a loader on
 * its own thread, waits until its ".temp" file holds at least 256 KiB, cancels it with events
 * posted on the EventBus, and checks that only the partial temp file is left. A second loader of
 * the same subclass then runs to completion on the test thread. It must report a first progress
 * above zero, which shows it went on from the temp file, and end with the temp file gone and the
 * target byte-identical to the source.
 */
package com.ixvilio.netdiscsdk.webdav.filebrowser.transmission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvilio.netdiscsdk.NetdiscServers;
import com.ixvilio.netdiscsdk.webdav.filebrowser.impl.local.LocalPath;
import com.ixvilio.netdiscsdk.webdav.filebrowser.impl.samba.SambaPath;
import com.ixvilio.netdiscsdk.webdav.jackrabbit.event.LoaderInterruptedEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

/**
 * Resumable SMB download and upload: progress, cancel by LoaderInterruptedEvent (posted on the
 * main thread, as the app's screens do), and a second run that goes on from the ".temp" file.
 */
@RunWith(RobolectricTestRunner.class)
public class LoaderTest {
    /**
     * 3 × 1024 × 1024 = 3,145,728 bytes, large enough that the 256 KiB cancel point comes well
     * before the end of the transfer.
     */
    private static final int SIZE = 3 * 1024 * 1024;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] data() {
        byte[] data = new byte[SIZE];
        // A fixed seed makes the content the same on every run, so a failure can be reproduced.
        new Random(7).nextBytes(data);
        return data;
    }

    private static SambaPath remote(String name) {
        // Paths are share-relative ("/share/down.bin") and carry the SMB credentials from
        // NetdiscServers.
        return new SambaPath("127.0.0.1", "/share/" + name, NetdiscServers.SMB_USER, NetdiscServers.SMB_PASSWORD);
    }

    private static class TestDownloader extends Downloader {
        /**
         * Progress values arrive from the loader's thread while the test thread reads them, hence
         * a thread-safe list.
         */
        final List<Integer> progress = new CopyOnWriteArrayList<>();
        final LocalPath local;
        final SambaPath samba;

        TestDownloader(LocalPath local, SambaPath samba) {
            this.local = local;
            this.samba = samba;
        }

        @Override
        protected void onProgressUpdate(int p) {
            progress.add(p);
        }

        @Override
        protected LocalPath getLocalPath() {
            return local;
        }

        @Override
        protected SambaPath getSambaPath() {
            return samba;
        }

        @Override
        protected long getLoaderId() {
            // This id is the token the LoaderInterruptedEvents below must carry to reach this
            // downloader.
            return 11;
        }
    }

    private static class TestUploader extends Uploader {
        final List<Integer> progress = new CopyOnWriteArrayList<>();
        final LocalPath local;
        final SambaPath samba;

        TestUploader(LocalPath local, SambaPath samba) {
            this.local = local;
            this.samba = samba;
        }

        @Override
        protected void onProgressUpdate(int p) {
            progress.add(p);
        }

        @Override
        protected LocalPath getLocalPath() {
            return local;
        }

        @Override
        protected SambaPath getSambaPath() {
            return samba;
        }

        @Override
        protected long getLoaderId() {
            // Uploads use their own id, 22, so their cancel events are matched separately from the
            // downloader's.
            return 22;
        }
    }

    /** Runs the loader on its own thread and cancels it once the temp file has some bytes. */
    private static void runAndCancel(Runnable loader, File tempFile, LoaderInterruptedEvent... events) throws Exception {
        Thread thread = new Thread(loader);
        thread.start();
        long end = System.currentTimeMillis() + 30000;
        // Polls every 20 ms until 256 KiB (262,144 bytes) have landed or 30 s pass; the events are
        // posted either way.
        while (tempFile.length() < 256 * 1024 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        for (LoaderInterruptedEvent event : events) {
            EventBus.getDefault().post(event);
        }
        thread.join(30000);
        // The loader thread must have ended within 30 s of the cancel, so the cancel actually
        // stopped it.
        assertFalse(thread.isAlive());
    }

    @Test
    public void downloadCancelledThenResumed() throws Exception {
        File share = NetdiscServers.sambaShare();
        byte[] data = data();
        File remoteFile = new File(share, "down.bin");
        Files.write(remoteFile.toPath(), data);
        // The "dl" directory is not created by the test, so the download has to work in a
        // directory that does not exist yet.
        LocalPath local = new LocalPath(tmp.getRoot().getPath() + "/dl", "down.bin");
        File target = new File(local.getFullPath());
        // The partial data lives beside the target under the name plus LOADER_FILE_SUFFIX.
        File temp = new File(local.getFullPath() + Loader.LOADER_FILE_SUFFIX);

        TestDownloader first = new TestDownloader(local, remote("down.bin"));
        // an upload cancel with the same token is not for a download; the download one is, and
        // another download's cancel posted after it doesn't undo it
        runAndCancel(first, temp, new LoaderInterruptedEvent(true, 11), new LoaderInterruptedEvent(false, 11),
                new LoaderInterruptedEvent(false, 12));
        // After the cancel, no target exists, and the temp file holds some but not all of the 3
        // MiB.
        assertFalse(target.exists());
        assertTrue(temp.length() > 0 && temp.length() < SIZE);
        // A fresh download reports 0 as its first progress.
        assertEquals(Integer.valueOf(0), first.progress.get(0));

        TestDownloader second = new TestDownloader(local, remote("down.bin"));
        second.run();
        // The resumed run starts above 0 because the bytes already in the temp file count as done.
        assertTrue(second.progress.get(0) > 0);
        assertEquals(100, second.getProgress());
        // On completion the temp file is gone and the target holds exactly the remote bytes.
        assertFalse(temp.exists());
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void uploadCancelledThenResumed() throws Exception {
        File share = NetdiscServers.sambaShare();
        byte[] data = data();
        File source = tmp.newFile("up.bin");
        Files.write(source.toPath(), data);
        LocalPath local = new LocalPath(tmp.getRoot().getPath(), "up.bin");
        // The remote target sits in an "upload" folder that the test does not create on the share.
        File remoteFile = new File(share, "upload/up.bin");
        File remoteTemp = new File(share, "upload/up.bin" + Loader.LOADER_FILE_SUFFIX);

        TestUploader first = new TestUploader(local, remote("upload/up.bin"));
        // As in the download test, the first event is the other kind of cancel with the same id,
        // and only the second should stop the upload.
        runAndCancel(first, remoteTemp, new LoaderInterruptedEvent(false, 22), new LoaderInterruptedEvent(true, 22));
        assertFalse(remoteFile.exists());
        // The partial upload is the remote temp file, watched through the share's backing folder.
        assertTrue(remoteTemp.length() > 0 && remoteTemp.length() < SIZE);

        TestUploader second = new TestUploader(local, remote("upload/up.bin"));
        second.run();
        // The resumed upload starts from what the remote temp file already holds, so its first
        // progress is above 0.
        assertTrue(second.progress.get(0) > 0);
        assertEquals(100, second.getProgress());
        assertFalse(remoteTemp.exists());
        assertArrayEquals(data, Files.readAllBytes(remoteFile.toPath()));
    }
}
