/*
 * Creates a TLS SSLContext for mutual authentication. One BKS keystore supplies the local key and
 * certificate through X509 key managers, and a second BKS keystore supplies the certificates to
 * trust through X509 trust managers. The one password opens both stores and the private key.
 */
package com.ixvilio.rpcsdk.rpc.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SslContextFactory {

    /**
     * get sslContext
     * @param client local store
     * @param clientTrust trust store
     * @param passWord key password
     * @return SSLContext
     */
    public static SSLContext getSslContext(InputStream client, InputStream clientTrust, String passWord) throws GeneralSecurityException {
        SSLContext clientContext = SSLContext.getInstance("TLS");

        char[] passArray = passWord.toCharArray();
        TrustManagerFactory tmf;
        KeyManagerFactory kmf;
        KeyStore clientKeyStore;
        KeyStore clientTrustKeyStore;

        try {
            kmf = KeyManagerFactory.getInstance("X509");
            tmf = TrustManagerFactory.getInstance("X509");

            // BKS is the Bouncy Castle keystore format used on Android, so both streams must hold
            // stores in that format.
            clientKeyStore = KeyStore.getInstance("BKS");
            clientTrustKeyStore = KeyStore.getInstance("BKS");

            clientKeyStore.load(client, passArray);
            clientTrustKeyStore.load(clientTrust, passArray);

            kmf.init(clientKeyStore, passArray);
            tmf.init(clientTrustKeyStore);

            // A null SecureRandom lets the provider use its default source of randomness.
            clientContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return clientContext;
    }
}
