/*
 * Checks that an SMB file read with the right credentials reports its attributes and paths, and
 * that its play URL streams the same bytes through the local HTTP FileServer. The file is written
 * straight into the share's backing folder, read back over SMB, read again with a bad password,
 * and then fetched over HTTP once the server has a port. Requests for a missing file and for an
 * unknown path check that the server refuses them.
 */
package com.ixvilio.netdiscsdk.webdav.filebrowser.impl.samba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvilio.netdiscsdk.NetdiscServers;
import com.ixvilio.netdiscsdk.webdav.config.LibraryConfig;
import com.ixvilio.netdiscsdk.webdav.filebrowser.FileCategory;
import com.ixvilio.netdiscsdk.webdav.play.server.FileServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import jcifs.smb.NtlmPasswordAuthentication;

/**
 * An SMB entry's info, read with the caller's credentials, and its play URL served by the local
 * FileServer.
 */
@RunWith(RobolectricTestRunner.class)
public class SambaFileInfoTest {

    @Test
    public void infoUsesCredentialsAndPlayUrlStreamsTheFile() throws Exception {
        File share = NetdiscServers.sambaShare();
        // The file name has a space and an upper-case extension, so the checks below cover both
        // URL encoding and case-folding of the suffix.
        new File(share, "play").mkdirs();
        byte[] movie = "not really a movie, 37 bytes of it..".getBytes("UTF-8");
        Files.write(new File(share, "play/my movie.MP4").toPath(), movie);
        String url = "smb://127.0.0.1/share/play/my movie.MP4";

        SambaFileInfo info = SambaFileInfo.create(url,
                new NtlmPasswordAuthentication("127.0.0.1", NetdiscServers.SMB_USER, NetdiscServers.SMB_PASSWORD));
        // With good credentials the entry is found as a regular file whose size equals the bytes
        // written.
        assertTrue(info.exists());
        assertTrue(info.isFile());
        assertFalse(info.isDir());
        assertEquals(movie.length, info.size());
        // The suffix is lower-cased ("MP4" becomes "mp4"), and that suffix is what puts the file
        // in the VIDEO category.
        assertEquals("mp4", info.suffix());
        assertEquals(FileCategory.VIDEO, info.category());
        assertEquals("/share/play/my movie.MP4", info.getPath());
        assertEquals("/share/play/", info.getParent());

        SambaFileInfo wrongPassword = SambaFileInfo.create(url,
                new NtlmPasswordAuthentication("127.0.0.1", NetdiscServers.SMB_USER, "wrong"));
        // A failed login surfaces as a missing entry, not as an exception out of create.
        assertFalse(wrongPassword.exists());

        // LibraryConfig is initialized before the server is constructed.
        LibraryConfig.initialize(RuntimeEnvironment.getApplication());
        FileServer server = new FileServer(RuntimeEnvironment.getApplication());
        server.setDaemon(true);
        server.start();
        long end = System.currentTimeMillis() + 10000;
        // FileServer.PORT stays 0 until the server has bound, so this loop waits for it for up to
        // 10 s; a timeout falls through and the URL check below fails.
        while (FileServer.PORT == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        String playUrl = info.getPlayUrl();
        // The path goes out form-encoded: "/share/play/my movie.MP4" becomes
        // "%2Fshare%2Fplay%2Fmy+movie.MP4", with the domain sent as its own parameter.
        assertEquals("http://localhost:" + FileServer.PORT + "/smb?domain=127.0.0.1&path=%2Fshare%2Fplay%2Fmy+movie.MP4", playUrl);
        assertArrayEquals(movie, get(playUrl));
        // Renaming the path to "my film.MP4" gives a file that does not exist, which the server
        // answers with 404.
        assertEquals(404, status(playUrl.replace("movie", "film")));
        // Any path other than /smb is rejected with 400.
        assertEquals(400, status("http://localhost:" + FileServer.PORT + "/other"));
    }

    private static int status(String url) throws Exception {
        // Only the status code is read, so no body is consumed; disconnect in finally releases the
        // connection even if reading the code throws.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The status must be 200 before the body is read; otherwise the error stream would be in
        // play instead.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            // Copies in 4 KB chunks until read returns -1, so bodies of any length come back
            // whole.
            while ((n = in.read(b)) != -1) {
                out.write(b, 0, n);
            }
            return out.toByteArray();
        }
    }
}
