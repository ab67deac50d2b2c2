package com.ixvilio.netdiscsdk.ftp;

import java.io.IOException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * FTP connection (commons-net) used to put files on the gateway's disk; callers work on ftpClient.
 */
public class ContinueFTP {

    public FTPClient ftpClient = new FTPClient();

    /**
     * Connects and logs in, passive and binary. False when the server refuses the connection or
     * the login.
     */
    public boolean connect(String hostname, int port, String username, String password) throws IOException {
        ftpClient.connect(hostname, port);
        if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())
                && ftpClient.login(username, password)) {
            ftpClient.enterLocalPassiveMode();
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            return true;
        }
        disconnect();
        return false;
    }

    public void disconnect() throws IOException {
        if (ftpClient.isConnected()) {
            ftpClient.disconnect();
        }
    }
}
