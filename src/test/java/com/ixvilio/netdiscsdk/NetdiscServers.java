/*
 * Brings up a local SMB server at most once per JVM for the SMB tests and returns the folder
 * behind its share. dir() makes one temporary directory and records its path in a system property.
 * sambaShare fills in the config from a classpath template, creates the system user if needed,
 * sets its SMB password and starts smbd. On later calls an existing share folder stops all of
 * that. run and runWithInput execute commands with their output discarded, check turns a nonzero
 * exit code into an exception, and start launches the long-running server, registers its shutdown
 * and waits until its port accepts connections.
 */
package com.ixvilio.netdiscsdk;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Starts, once per test JVM, the server the netdisc SDK's samba tests talk to on loopback: Debian's
 * smbd (SMB1, share "share", user SMB_USER), from the config in src/test/resources/netdisc. It is
 * stopped when the JVM exits. Needs root (port 445, useradd). WebDAV and FTP are the gateway's share
 * stand-in, gatewaystub.GatewayShareStub.
 */
public final class NetdiscServers {
    /**
     * The account the share is served under; SambaPath in the tests logs in with these.
     */
    public static final String SMB_USER = "netdisc";
    public static final String SMB_PASSWORD = "smb-secret";

    // System properties are shared by Robolectric's sandbox class loaders, static fields are not.
    private static final String DIR_KEY = "netdisc.test.dir";

    private NetdiscServers() {
    }

    /**
     * Synchronized and keyed by a system property, so every class loader in the JVM reuses one
     * directory. The first caller creates it and later callers only read the property.
     */
    private static synchronized File dir() throws IOException {
        String d = System.getProperty(DIR_KEY);
        if (d == null) {
            File dir = Files.createTempDirectory("netdisc").toFile();
            // Readable and searchable by all users, so other accounts, such as SMB_USER, which
            // owns the share below, can reach the folders inside.
            dir.setReadable(true, false);
            dir.setExecutable(true, false);
            d = dir.getPath();
            System.setProperty(DIR_KEY, d);
        }
        return new File(d);
    }

    /** The samba share's folder on this machine. */
    public static synchronized File sambaShare() throws Exception {
        File dir = dir();
        File share = new File(dir, "share");
        // The share folder is made in the loop below, before the server starts. Its presence
        // therefore means setup was already attempted in this JVM, and the server is not started
        // twice.
        if (share.isDirectory()) {
            return share;
        }
        for (String sub : new String[]{"private", "lock", "state", "cache", "run", "log", "share"}) {
            new File(dir, sub).mkdirs();
        }
        File conf = config("smb.conf", dir, 445);
        // "id -u" exits nonzero when the user does not exist, so useradd runs only on a machine's
        // first use. It creates no home directory and gives the user no login shell.
        if (run("id", "-u", SMB_USER) != 0) {
            check(run("useradd", "-M", "-s", "/usr/sbin/nologin", SMB_USER), "useradd");
        }
        check(run("chown", SMB_USER, share.getPath()), "chown");
        // With -s, smbpasswd reads the new password twice from standard input, hence the password
        // followed by a newline twice. With -a it adds the user to the password database of the
        // config named by -c.
        check(runWithInput(SMB_PASSWORD + "\n" + SMB_PASSWORD + "\n", "smbpasswd", "-c", conf.getPath(), "-a", "-s", SMB_USER), "smbpasswd");
        start(new File(dir, "log/smbd.out"), 445, "smbd", "--foreground", "-s", conf.getPath());
        return share;
    }

    private static File config(String name, File dir, int port) throws IOException {
        // The "\\A" delimiter makes Scanner return the whole resource as one token. The template's
        // @DIR@ and @PORT@ are then replaced with the temporary directory and the port.
        try (InputStream in = NetdiscServers.class.getResourceAsStream("/netdisc/" + name)) {
            String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next()
                    .replace("@DIR@", dir.getPath()).replace("@PORT@", String.valueOf(port));
            File conf = new File(dir, name);
            Files.write(conf.toPath(), text.getBytes(StandardCharsets.UTF_8));
            return conf;
        }
    }

    private static int run(String... command) throws Exception {
        return runWithInput(null, command);
    }

    private static int runWithInput(String input, String... command) throws Exception {
        // Output and error are merged and discarded, so the exit code is the only report of
        // failure.
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (input != null) {
            process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        }
        // Standard input is closed even when there is no input, so a command that reads it sees
        // end of input instead of blocking.
        process.getOutputStream().close();
        return process.waitFor();
    }

    private static void check(int rc, String what) {
        if (rc != 0) {
            throw new IllegalStateException(what + " failed: " + rc);
        }
    }

    private static void start(File log, int port, String... command) throws Exception {
        List<String> cmd = new ArrayList<>();
        for (String c : command) {
            cmd.add(c);
        }
        final Process process = new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(log).start();
        // The shutdown hook destroys the server when the JVM exits; nothing else in this class
        // stops it.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Polls every 200 ms for up to 20 seconds. A connection alone is not taken as success:
            // after 300 ms the process must still be alive, because another server holding the
            // port would accept the connection while this one exits.
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
                Thread.sleep(300);
                if (!process.isAlive()) { // another server holds the port
                    throw new IllegalStateException(command[0] + " exited, port " + port + " is taken, see " + log);
                }
                return;
            } catch (IOException e) {
                // A refused connection with the process already gone means it will never listen,
                // so the loop ends early and the exception below reports it.
                if (!process.isAlive()) {
                    break;
                }
                Thread.sleep(200);
            }
        }
        throw new IllegalStateException(command[0] + " did not listen on " + port + ", see " + log);
    }
}
