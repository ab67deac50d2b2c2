package gatewaystub;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/**
 * STAND-IN for the home gateway's file share (a device: the real one can't be had), on loopback.
 * One folder served two ways, as the box serves its disk: over WebDAV by Debian's lighttpd
 * (mod_webdav, basic auth as LibraryConfig's SAMBA_USERNAME "admin") with the folder as its root,
 * and over FTP by Apache FtpServer as user "root", whose home is the users' folder sda1/users.
 * Both take the device password of the app's setting DEVICE_PASSWORD (netdiscsdk.properties).
 * The app finds it by the settings gateway.lan.host,
 * gateway.webdav.port and gateway.ftp.port. Start: new GatewayShareStub(folder).start(0, 0)
 * in-process (0: a free port), or its main() [folder [webdav port [ftp port]]].
 */
public class GatewayShareStub {

    public static final String DEVICE_PASSWORD = "DEVICE_PASSWORD";

    private final File mFolder;
    private Process mLighttpd;
    private FtpServer mFtp;
    private int mWebdavPort;
    private int mFtpPort;

    public GatewayShareStub(File folder) {
        mFolder = folder;
    }

    public File getFolder() {
        return mFolder;
    }

    public int getWebdavPort() {
        return mWebdavPort;
    }

    public int getFtpPort() {
        return mFtpPort;
    }

    public void start(int webdavPort, int ftpPort) throws Exception {
        File users = new File(mFolder, "sda1/users");
        users.mkdirs();
        startWebdav(webdavPort == 0 ? freePort() : webdavPort);

        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(ftpPort);
        Listener listener = listenerFactory.createListener();
        factory.addListener("default", listener);
        BaseUser root = new BaseUser();
        root.setName("root");
        root.setPassword(DEVICE_PASSWORD);
        root.setHomeDirectory(users.getPath());
        root.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
        userManager.save(root);
        factory.setUserManager(userManager);
        mFtp = factory.createServer();
        mFtp.start();
        mFtpPort = listener.getPort();
        System.out.println("[gateway share stub] " + mFolder + ": WebDAV on 127.0.0.1:" + mWebdavPort
                + ", FTP on 127.0.0.1:" + mFtpPort);
    }

    private void startWebdav(int port) throws Exception {
        File dir = Files.createTempDirectory("gateway-share").toFile();
        File users = new File(dir, "dav.users");
        Files.write(users.toPath(), ("admin:" + DEVICE_PASSWORD + "\n").getBytes(StandardCharsets.UTF_8));
        File conf = new File(dir, "lighttpd.conf");
        String config = "server.document-root = \"" + mFolder.getAbsolutePath() + "\"\n"
                + "server.bind = \"127.0.0.1\"\n"
                + "server.port = " + port + "\n"
                + "server.errorlog = \"" + dir + "/lighttpd.log\"\n"
                + "server.modules = (\"mod_webdav\", \"mod_auth\", \"mod_authn_file\")\n"
                + "webdav.activate = \"enable\"\n"
                + "webdav.is-readonly = \"disable\"\n"
                + "auth.backend = \"plain\"\n"
                + "auth.backend.plain.userfile = \"" + users + "\"\n"
                + "auth.require = (\"\" => (\"method\" => \"basic\", \"realm\" => \"gateway\", \"require\" => \"valid-user\"))\n";
        Files.write(conf.toPath(), config.getBytes(StandardCharsets.UTF_8));
        File log = new File(dir, "lighttpd.out");
        mLighttpd = new ProcessBuilder("lighttpd", "-D", "-f", conf.getPath()).redirectErrorStream(true)
                .redirectOutput(log).start();
        Runtime.getRuntime().addShutdownHook(new Thread(mLighttpd::destroy));
        long end = System.currentTimeMillis() + 20000;
        while (mLighttpd.isAlive() && System.currentTimeMillis() < end) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
                mWebdavPort = port;
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        stop();
        throw new IllegalStateException("lighttpd did not listen on " + port + ", see " + log);
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public void stop() {
        if (mFtp != null) {
            mFtp.stop();
            mFtp = null;
        }
        if (mLighttpd != null) {
            mLighttpd.destroy();
            mLighttpd = null;
        }
    }

    public static void main(String[] args) throws Exception {
        File folder = args.length > 0 ? new File(args[0]) : Files.createTempDirectory("gateway-disk").toFile();
        new GatewayShareStub(folder).start(args.length > 1 ? Integer.parseInt(args[1]) : 0,
                args.length > 2 ? Integer.parseInt(args[2]) : 0);
    }
}
