package com.ixvilio.netdiscsdk.webdav.play.server;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import org.apache.http.impl.bootstrap.HttpServer;
import org.apache.http.impl.bootstrap.ServerBootstrap;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * Small HTTP server (httpcore) on host:port that hands every request to one handler.
 */
public class LocalHttpServer {

    private final HttpServer mServer;

    public LocalHttpServer(String host, int port, HttpRequestHandler handler) throws IOException {
        ServerBootstrap bootstrap = ServerBootstrap.bootstrap()
                .setListenerPort(port)
                .registerHandler("*", handler);
        if (host != null && host.length() > 0) {
            bootstrap.setLocalAddress(InetAddress.getByName(host));
        }
        mServer = bootstrap.create();
        mServer.start();
    }

    /**
     * Serves until the thread is interrupted or the server is stopped.
     */
    public void execute() {
        try {
            mServer.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
        } catch (InterruptedException e) {
            mServer.shutdown(1, TimeUnit.SECONDS);
        }
    }
}
