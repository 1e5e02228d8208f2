/*
 * A TLS socket factory whose trust manager accepts a server only after two checks in order. The
 * chain must first pass every platform default X509 trust manager with an RSA auth type. Its leaf
 * certificate's signature must then equal the signature of some certificate in the given trust
 * store. Both createSocket overrides draw sockets from the SSLContext built here, so every
 * connection goes through that trust manager.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;


/**
 * A {@link TrustStoreSSLSocketFactory} that pins’n’checks ssl connections
 */
public final class PinnedSSLSocketFactory extends TrustStoreSSLSocketFactory {

    /**
     * Field initializers run after super(truststore), so this context exists before the
     * constructor body calls init on it.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");
    private final KeyStore trustStore;

    public PinnedSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        this.trustStore = truststore;
        final X509TrustManager tm = new X509TrustManager() {

            @Override
            public void checkClientTrusted(X509Certificate[] xcs, String string) throws CertificateException {
            }

            @Override
            public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
                // A null or empty chain raises IllegalArgumentException, not CertificateException.
                if (chain == null) {
                    throw new IllegalArgumentException("checkServerTrusted: X509Certificate chain is null");
                }
                if (!(chain.length > 0)) {
                    throw new IllegalArgumentException("checkServerTrusted: X509Certificate chain is empty");
                }
                // The auth type is compared ignoring case, so "rsa" passes as well.
                if (!(null != authType && authType.equalsIgnoreCase("RSA"))) {
                    throw new CertificateException("checkServerTrusted: AuthType is not RSA");
                }

                // Perform customary SSL/TLS checks
                try {
                    // Initializing with a null KeyStore loads the platform's default trust store.
                    // Any failure in these checks is rethrown as a CertificateException.
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
                    tmf.init((KeyStore) null);

                    for (TrustManager trustManager : tmf.getTrustManagers()) {
                        ((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
                    }
                } catch (Exception e) {
                    throw new CertificateException(e);
                }

                // Accept only if the leaf certificate's signature matches one in the trust store
                try {
                    // A store certificate that matches but does not chain to a platform root is
                    // still rejected, since the check above ran first. An alias with no
                    // certificate fails with a CertificateException.
                    Enumeration<String> aliases = trustStore.aliases();
                    while (aliases.hasMoreElements()) {
                        String alias = aliases.nextElement();
                        X509Certificate c = (X509Certificate) trustStore.getCertificate(alias);

                        // Only chain[0], the leaf, is compared, and the comparison is by raw
                        // signature bytes.
                        if (Arrays.equals(c.getSignature(), chain[0].getSignature())) {
                            return;
                        }
                    }
                } catch (Exception ex) {
                    throw new CertificateException(ex);
                }

                // Reached when no certificate in the store matched, including when the store is
                // empty.
                throw new CertificateException("Could not verify certificate");
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }
        };

        sslContext.init(null, new TrustManager[]{tm}, null);
    }

    /**
     * The layered form wraps an already connected socket for the named host and port. The
     * no-argument form below returns an unconnected socket.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}
