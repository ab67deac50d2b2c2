/*
 * Exercises the SDK calls used for timed messages against a GatewayShareStub that serves a
 * TemporaryFolder. It is started before each test with port 0 for both services and stopped after;
 * the tests read the real ports back from getWebdavPort and getFtpPort. One test reads
 * LibraryConfig, builds the user's folder path and lists that folder over WebDAV through the
 * Jackrabbit explorer. It also checks that the explorer refuses to leave the folder or to open one
 * that does not exist. The other test uploads over FTP and shows that appendFile adds to an
 * existing file instead of replacing it.
 */
package com.ixvilio.netdiscsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.ixvilio.netdiscsdk.ftp.ContinueFTP;
import com.ixvilio.netdiscsdk.webdav.config.LibraryConfig;
import com.ixvilio.netdiscsdk.webdav.filebrowser.FileBrowserFactory;
import com.ixvilio.netdiscsdk.webdav.filebrowser.FileExplorer;
import com.ixvilio.netdiscsdk.webdav.filebrowser.FileInfo;
import com.ixvilio.netdiscsdk.webdav.filebrowser.exception.AccessViolationException;
import com.ixvilio.netdiscsdk.webdav.filebrowser.exception.PathNotFoundException;
import com.ixvilio.netdiscsdk.webdav.filebrowser.impl.jackrabbit.JackrabbitPath;
import com.ixvilio.netdiscsdk.webdav.filebrowser.util.PathUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import gatewaystub.GatewayShareStub;

/**
 * The SDK calls of the gateway's timed messages (TimeMessageActivity): LibraryConfig read at the
 * app's start, the WebDAV explorer on the user's folder (cd ".", ls "-l") and the FTP upload,
 * against the gateway's share stand-in (lighttpd's WebDAV and an Apache FtpServer) on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeMessageFilesTest {
    /**
     * The phone number names the user's folder under the users storage path, over both WebDAV and
     * FTP.
     */
    private static final String PHONE = "13800000000";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private GatewayShareStub share;

    @Before
    public void startShare() throws Exception {
        share = new GatewayShareStub(tmp.newFolder("disk"));
        share.start(0, 0);
    }

    @After
    public void stopShare() {
        share.stop();
    }

    @Test
    public void libraryConfigThenWebdavListingOfTheUsersFolder() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // initialize is called with the application before any getInstance lookup.
        LibraryConfig.initialize(app);
        String username = LibraryConfig.getInstance().getString("SAMBA_USERNAME");
        String usersStoragePath = LibraryConfig.getInstance().getString("USERS_STORAGE_PATH");
        assertEquals("admin", username);
        // With the leading true and these parts, the result is "/sda1/users/" plus the phone, as
        // asserted. The same path then serves both as a folder under the share on disk and as the
        // WebDAV path.
        String path = PathUtil.appendPath(true, "sda1", usersStoragePath, PHONE);
        assertEquals("/sda1/users/" + PHONE, path);

        int port = share.getWebdavPort();
        File folder = new File(share.getFolder(), path);
        // The entries are created directly on disk, so the listing checks what the server reports,
        // not what the SDK wrote.
        new File(folder, "旧留言").mkdirs();
        Files.write(new File(folder, "示例用户-20160912_101218.text").toPath(), "dfadf".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, ".hidden").toPath(), new byte[1]);

        FileExplorer explorer = FileBrowserFactory.createJackrabbitFileExplorer(
                new JackrabbitPath("127.0.0.1:" + port, path, username, GatewayShareStub.DEVICE_PASSWORD), app);
        explorer.cd(".");
        List<FileInfo> list = explorer.ls("-l");
        List<String> names = new ArrayList<>();
        for (FileInfo info : list) {
            // Folders are recorded by name alone, and FileInfo already gives them a trailing "/";
            // files are recorded as name:size. The list is sorted so the server's order does not
            // matter.
            names.add(info.getName() + (info.isDir() ? "" : ":" + info.size()));
        }
        Collections.sort(names);
        assertEquals("[.hidden:1, 旧留言/, 示例用户-20160912_101218.text:5]", names.toString());
        // ls without options returns 2 entries, the folder and the text file, leaving out the dot
        // file that "-l" includes.
        assertEquals(2, explorer.ls().size()); // without .hidden

        try {
            // A sibling user's folder lies outside the explorer's root, so cd throws
            // AccessViolationException even though the path is relative.
            explorer.cd("../" + "13900000000");
            fail("left the user's folder");
        } catch (AccessViolationException expected) {
        }
        try {
            // The factory itself checks the starting folder, so a path absent from the share fails
            // at creation with PathNotFoundException.
            FileBrowserFactory.createJackrabbitFileExplorer(
                    new JackrabbitPath("127.0.0.1:" + port, "/sda1/users/none", username, GatewayShareStub.DEVICE_PASSWORD), app);
            fail("opened a missing folder");
        } catch (PathNotFoundException expected) {
        }
    }

    @Test
    public void ftpUploadAppendsTheMessageFile() throws Exception {
        // The FTP login lands in sda1/users of the share folder, which is where the checks at the
        // end read the results.
        File home = new File(share.getFolder(), "sda1/users");
        int port = share.getFtpPort();
        ContinueFTP refused = new ContinueFTP();
        // A wrong password makes connect return false rather than throw.
        assertFalse(refused.connect("127.0.0.1", port, "root", "wrong"));

        // Two separate sessions append the same five bytes, so a file holding "dfadf" twice proves
        // the second upload was appended.
        for (int i = 0; i < 2; i++) {
            ContinueFTP myFtp = new ContinueFTP();
            assertTrue(myFtp.connect("127.0.0.1", port, "root", GatewayShareStub.DEVICE_PASSWORD));
            // Each path is its GBK bytes reread as ISO-8859-1, so the FTP client sends those GBK
            // bytes unchanged. The makeDirectory results are ignored, and on the second pass both
            // folders already exist.
            myFtp.ftpClient.makeDirectory(new String("Shared".getBytes("GBK"), "iso-8859-1"));
            myFtp.ftpClient.makeDirectory(new String(PHONE.getBytes("GBK"), "iso-8859-1"));
            assertTrue(myFtp.ftpClient.appendFile(
                    new String((PHONE + "/message-20160912_101218.text").getBytes("GBK"), "iso-8859-1"),
                    new ByteArrayInputStream("dfadf".getBytes())));
            myFtp.disconnect();
        }
        assertTrue(new File(home, "Shared").isDirectory());
        assertEquals("dfadfdfadf", new String(Files.readAllBytes(
                new File(home, PHONE + "/message-20160912_101218.text").toPath()), StandardCharsets.UTF_8));
    }
}
