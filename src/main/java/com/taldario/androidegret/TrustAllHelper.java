/*
 * Builds an OkHttpClient whose TLS checks are forwarded to the platform defaults. TrustAllManager
 * passes every certificate check to the system X509TrustManager, and TrustAllHostnameVerifier
 * passes hostname checks to HttpsURLConnection's default verifier. getTrustAllClient first creates
 * the socket factory, which also stores the matching trust manager in a field; OkHttp then
 * receives the factory and that manager together.
 */
package com.taldario.androidegret;

import okhttp3.OkHttpClient;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllHelper
{
    /**
     * Set by createSslSocketFactory; it must be the same manager the SSLContext was initialized
     * with.
     */
    private TrustAllManager trustManager;

    private SSLSocketFactory createSslSocketFactory()
    {
        SSLSocketFactory ssfFactory = null;

        try
        {
            trustManager = new TrustAllManager();
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        }
        catch (Exception e)
        {
            // Any failure is printed and null is returned, including an IllegalStateException
            // thrown while TrustAllManager looks up its delegate.
            e.printStackTrace();
        }

        return ssfFactory;
    }

    /**
     * Initializing the factory with a null KeyStore loads the system's default trusted
     * certificates, and the first X509TrustManager found is returned. A security error, or finding
     * no X509TrustManager, becomes an IllegalStateException.
     */
    private static X509TrustManager defaultTrustManager()
    {
        try
        {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers())
            {
                if (tm instanceof X509TrustManager)
                {
                    return (X509TrustManager) tm;
                }
            }
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    /**
     * 返回使用系统默认证书校验的client
     * @return
     */
    public OkHttpClient getTrustAllClient()
    {
        OkHttpClient.Builder b =  new OkHttpClient.Builder();
        // Java evaluates arguments left to right, so createSslSocketFactory has already set
        // trustManager by the time the field is read here.
        b.sslSocketFactory(createSslSocketFactory(), trustManager);
        b.hostnameVerifier(new TrustAllHostnameVerifier());
        return b.build();
    }

    public class TrustAllManager implements X509TrustManager
    {
        /**
         * Looked up once per instance, when the manager is constructed.
         */
        private final X509TrustManager delegate = defaultTrustManager();

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
        {
            delegate.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
        {
            delegate.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers()
        {
            return delegate.getAcceptedIssuers();
        }
    }

    private class TrustAllHostnameVerifier implements HostnameVerifier
    {
        @Override
        public boolean verify(String hostname, SSLSession session)
        {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }
}
