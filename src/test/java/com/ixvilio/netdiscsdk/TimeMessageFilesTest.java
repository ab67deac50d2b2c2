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

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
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

/**
 * The SDK calls of the gateway's timed messages (TimeMessageActivity): LibraryConfig read at the
 * app's start, the WebDAV explorer on the user's folder (cd ".", ls "-l") and the FTP upload,
 * against lighttpd's WebDAV and an Apache FtpServer on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeMessageFilesTest {
    private static final String PHONE = "13800000000";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void libraryConfigThenWebdavListingOfTheUsersFolder() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LibraryConfig.initialize(app);
        String username = LibraryConfig.getInstance().getString("SAMBA_USERNAME");
        String usersStoragePath = LibraryConfig.getInstance().getString("USERS_STORAGE_PATH");
        assertEquals(NetdiscServers.DAV_USER, username);
        String path = PathUtil.appendPath(true, "sda1", usersStoragePath, PHONE);
        assertEquals("/sda1/users/" + PHONE, path);

        int port = NetdiscServers.webdavPort();
        File folder = new File(NetdiscServers.webdavRoot(), path);
        new File(folder, "旧留言").mkdirs();
        Files.write(new File(folder, "示例用户-20160912_101218.text").toPath(), "dfadf".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, ".hidden").toPath(), new byte[1]);

        FileExplorer explorer = FileBrowserFactory.createJackrabbitFileExplorer(
                new JackrabbitPath("127.0.0.1:" + port, path, username, NetdiscServers.DAV_PASSWORD), app);
        explorer.cd(".");
        List<FileInfo> list = explorer.ls("-l");
        List<String> names = new ArrayList<>();
        for (FileInfo info : list) {
            names.add(info.getName() + (info.isDir() ? "" : ":" + info.size()));
        }
        Collections.sort(names);
        assertEquals("[.hidden:1, 旧留言/, 示例用户-20160912_101218.text:5]", names.toString());
        assertEquals(2, explorer.ls().size()); // without .hidden

        try {
            explorer.cd("../" + "13900000000");
            fail("left the user's folder");
        } catch (AccessViolationException expected) {
        }
        try {
            FileBrowserFactory.createJackrabbitFileExplorer(
                    new JackrabbitPath("127.0.0.1:" + port, "/sda1/users/none", username, NetdiscServers.DAV_PASSWORD), app);
            fail("opened a missing folder");
        } catch (PathNotFoundException expected) {
        }
    }

    @Test
    public void ftpUploadAppendsTheMessageFile() throws Exception {
        File home = tmp.newFolder("ftp");
        int port = NetdiscServers.freePort();
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        serverFactory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser root = new BaseUser();
        root.setName("root");
        root.setPassword("ftp-secret");
        root.setHomeDirectory(home.getPath());
        List<Authority> authorities = new ArrayList<>();
        authorities.add(new WritePermission());
        root.setAuthorities(authorities);
        users.save(root);
        serverFactory.setUserManager(users);
        FtpServer server = serverFactory.createServer();
        server.start();
        try {
            ContinueFTP refused = new ContinueFTP();
            assertFalse(refused.connect("127.0.0.1", port, "root", "wrong"));

            for (int i = 0; i < 2; i++) {
                ContinueFTP myFtp = new ContinueFTP();
                assertTrue(myFtp.connect("127.0.0.1", port, "root", "ftp-secret"));
                myFtp.ftpClient.makeDirectory(new String("Shared".getBytes("GBK"), "iso-8859-1"));
                myFtp.ftpClient.makeDirectory(new String(PHONE.getBytes("GBK"), "iso-8859-1"));
                assertTrue(myFtp.ftpClient.appendFile(
                        new String((PHONE + "/message-20160912_101218.text").getBytes("GBK"), "iso-8859-1"),
                        new ByteArrayInputStream("dfadf".getBytes())));
                myFtp.disconnect();
            }
        } finally {
            server.stop();
        }
        assertTrue(new File(home, "Shared").isDirectory());
        assertEquals("dfadfdfadf", new String(Files.readAllBytes(
                new File(home, PHONE + "/message-20160912_101218.text").toPath()), StandardCharsets.UTF_8));
    }
}
