/*
 * Local HTTP server thread that serves files from SMB shares through URLs under /smb. run takes
 * the host's first address, probes ports starting at 2222, starts a LocalHttpServer with this
 * object as its handler, and publishes the chosen address and port in static fields. handle routes
 * by URI prefix: /smb requests get the SMB file as an octet-stream entity, /webdav requests go to
 * webdavFileHandle, and any other URI gets 400.
 */
package com.ixvilio.netdiscsdk.webdav.play.server;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.ixvilio.netdiscsdk.webdav.config.LibraryConfig;
import com.ixvilio.netdiscsdk.webdav.log.MKLog;
import com.ixvilio.netdiscsdk.webdav.play.samba.SmbFileEntity;
import com.ixvilio.netdiscsdk.webdav.play.util.Utils;

import java.io.IOException;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class FileServer extends Thread implements HttpRequestHandler {

    private final static String TAG = FileServer.class.getSimpleName();
    public static final String WEBDAV_CONTENT_EXPORT_URI = "/webdav";
    public static final String SAMBA_CONTENT_EXPORT_URI = "/smb";

    public static final String PATH_KEY = "path";
    public static final String DOMAIN_KEY = "domain";
    public static final String PASSWORD_KEY = "password";

    /**
     * IP stays empty and PORT stays 0 until run has created the server; both are set only after
     * construction succeeds.
     */
    public static String IP = "";
    public static int PORT = 0;
    private final static int INIT_PORT = 2222;
    private final static int RETRY_COUNT = 5;

    private LocalHttpServer mHttpServer;

    private Context mContext;

    public FileServer(Context context) {
        this.mContext = context;
    }

    @Override
    public void run() {
        int port = INIT_PORT;
        String hostAddress = "";
        // With no host address, hostAddress stays empty.
        if (HostInterface.getNHostAddresses() >= 1) {
            hostAddress = HostInterface.getHostAddress(0);
        }
        // Stops at the first port for which checkPort returns true. If it rejects all of 2222 to
        // 2226, the final increment leaves port at 2227, which is then used without a check.
        for (int i = 0; i < RETRY_COUNT; ++i, ++port) {
            if (Utils.checkPort(hostAddress, port)) {
                break;
            }
        }
        try {
            this.mHttpServer = new LocalHttpServer(hostAddress, port, this);
            IP = hostAddress;
            PORT = port;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return;
        }
        // Serving starts only after IP and PORT have been set.
        this.mHttpServer.execute();
    }

    public LocalHttpServer getHttpServer() {
        return this.mHttpServer;
    }

    @Override
    public void handle(HttpRequest httpRequest, HttpResponse httpResponse, HttpContext httpContext)
            throws HttpException, IOException {
        String requestUri = httpRequest.getRequestLine().getUri();
        // Only the prefix is compared, and the samba prefix is tested first.
        if (requestUri.startsWith(SAMBA_CONTENT_EXPORT_URI)) {
            sambaFileHandle(httpRequest, httpResponse, httpContext);
        } else if (requestUri.startsWith(WEBDAV_CONTENT_EXPORT_URI)) {
            webdavFileHandle(httpRequest, httpResponse, httpContext);
        } else {
            MKLog.d(FileServer.class, "bad request uri: %s", requestUri);
            httpResponse.setStatusCode(400);
        }
    }

    /**
     * Streams the SMB file named by the query (domain, path as SambaFileInfo.getPlayUrl builds it,
     * and an optional password for the configured samba user; without it the share is read as guest).
     */
    private void sambaFileHandle(HttpRequest httpRequest, HttpResponse httpResponse, HttpContext httpContext)
            throws HttpException, IOException {
        Uri uri = Uri.parse(httpRequest.getRequestLine().getUri());
        String domain = uri.getQueryParameter(DOMAIN_KEY);
        String path = uri.getQueryParameter(PATH_KEY);
        String password = uri.getQueryParameter(PASSWORD_KEY);
        // A missing domain or path gives 400 before any SMB access.
        if (checkNull(domain, path)) {
            httpResponse.setStatusCode(400);
            return;
        }
        // A password that is present but empty still selects named authentication; only an absent
        // parameter falls back to anonymous.
        NtlmPasswordAuthentication auth = password == null ? NtlmPasswordAuthentication.ANONYMOUS
                : new NtlmPasswordAuthentication(domain, LibraryConfig.getInstance().getString("SAMBA_USERNAME"), password);
        SmbFile file = new SmbFile("smb://" + domain + path, auth);
        // Directories and missing files both get 404; isFile queries the share, and its
        // IOException propagates to the server.
        if (!file.isFile()) {
            httpResponse.setStatusCode(404);
            return;
        }
        httpResponse.setEntity(new SmbFileEntity(file, ContentType.APPLICATION_OCTET_STREAM));
    }

    private void webdavFileHandle(HttpRequest httpRequest, HttpResponse httpResponse, HttpContext httpContext)
            throws HttpException, IOException {
    }

    /**
     * Returns true when the array itself is null or any element is null; for example, ("host",
     * null) gives true and ("host", "/a") gives false.
     */
    private boolean checkNull(Object... param) {
        boolean isNull = true;

        if (param != null) {
            for (Object o : param) {
                if (o == null) {
                    return isNull;
                }
            }
            isNull = false;
        }

        return isNull;
    }
}
