package app.notify;

import android.content.Context;
import android.util.Log;

import app.sample.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Builds a TLS socket factory that trusts only the certificate in the raw resource, and installs
 * it and a host check as process-wide HttpsURLConnection defaults.
 */
public class SslSocketFactoryProvider {

    Context context;
    // Read before this class installs its own, so later calls do not wrap the previous wrapper.
    private static final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    public SslSocketFactoryProvider(Context context) {
        this.context = context;
    }

    /*Method to return SslSocketFactory*/

    public SSLSocketFactory getSocketFactory() {

        SSLSocketFactory sslSocketFactory = null;

        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            InputStream caInput = context.getResources().openRawResource(R.raw.server2);

            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
                Log.e("CERT", "ca=" + ((X509Certificate) ca).getSubjectDN());

            } finally {
                // Closed in finally so the resource stream is released even when parsing throws.
                caInput.close();
            }

            String keyStoreType = KeyStore.getDefaultType();

            KeyStore keyStore = KeyStore.getInstance(keyStoreType);

            // Loading with null creates an empty store; setCertificateEntry throws
            // KeyStoreException on a store that was never loaded.
            keyStore.load(null, null);

            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);

            tmf.init(keyStore);



            // Check every host against the certificate presented in its session
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier()
            {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Delegate to the platform verifier, which matches the hostname against the
                    // session's certificate for the server host and every other host.
                    return platformVerifier.verify(hostname, session);
                }
            });
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            // This replaces the default for every HttpsURLConnection in the process, not just for
            // this caller.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());


            // Create an ssl socket factory that trusts the pinned CA
            sslSocketFactory = sslContext.getSocketFactory();

        } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException | KeyManagementException e) {
            e.printStackTrace();
        }
        // Null when any step failed, because exceptions are printed and swallowed above.
        return sslSocketFactory;
    }

}
