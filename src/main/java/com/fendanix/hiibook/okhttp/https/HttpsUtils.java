/*
 * Builds an SSLSocketFactory from an optional set of trusted certificates and an optional client
 * key store. The certificates fill an in-memory key store, from which a TrustManagerFactory makes
 * the trust managers, and the client store feeds a KeyManagerFactory. Both go into one TLS
 * SSLContext, whose socket factory is returned. BaseRequest calls it with certificates only.
 */
package com.fendanix.hiibook.okhttp.https;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Builds the socket factory for HTTPS calls.
 */
public class HttpsUtils {

    /**
     * certificates are the X.509 certificates (PEM or DER) the server's chain must lead to; with
     * none, the platform's trusted roots are used. bksFile and password give a client key store
     * (a null bksFile means no client certificate). Every stream is closed here.
     */
    public static SSLSocketFactory getSslSocketFactory(InputStream[] certificates, InputStream bksFile,
                                                       String password) {
        try {
            TrustManager[] trustManagers = null;
            if (certificates != null && certificates.length > 0) {
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // load(null) creates an empty store; without it setCertificateEntry would throw
                // because the store is uninitialized.
                keyStore.load(null);
                int index = 0;
                for (InputStream certificate : certificates) {
                    Certificate cert = certificateFactory.generateCertificate(certificate);
                    // Aliases are the running index "0", "1", … so each certificate gets its own
                    // entry.
                    keyStore.setCertificateEntry(Integer.toString(index++), cert);
                    closeQuietly(certificate);
                }
                TrustManagerFactory trustManagerFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(keyStore);
                trustManagers = trustManagerFactory.getTrustManagers();
            }
            KeyManager[] keyManagers = null;
            if (bksFile != null) {
                // A null password becomes an empty char array, which is used both to open the
                // store and to unlock its keys.
                char[] pass = password == null ? new char[0] : password.toCharArray();
                KeyStore clientKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                clientKeyStore.load(bksFile, pass);
                closeQuietly(bksFile);
                KeyManagerFactory keyManagerFactory =
                        KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagerFactory.init(clientKeyStore, pass);
                keyManagers = keyManagerFactory.getKeyManagers();
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null arrays make SSLContext use the platform defaults: the default trust managers
            // when no certificates were given, and no client key when no bksFile was given. A null
            // SecureRandom selects the default source.
            sslContext.init(keyManagers, trustManagers, null);
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            // Any failure, such as an unreadable certificate, a wrong password or a missing
            // algorithm, reaches the caller as an AssertionError, not a checked exception.
            throw new AssertionError(e);
        }
    }

    private static void closeQuietly(InputStream in) {
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }
}
