/*
 * install wraps one shared PlatformTrustManager in a TLS SSLContext and makes that context's
 * socket factory the default for HttpsURLConnection. Each instance looks up the platform's default
 * X509 trust manager as it is built and hands every server chain check to it, so a server chain
 * passes exactly when the platform accepts it. When the lookup fails the error is printed and
 * server checks throw instead.
 */
package com.cydavo.http;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Server chains are checked by the platform's default X509 trust manager. Nothing is accepted
 * beyond what it accepts.
 */
public class PlatformTrustManager implements X509TrustManager
{
    /**
     * One empty array shared by every instance and returned as is from getAcceptedIssuers.
     */
    private final static X509Certificate[] acceptedIssuers = new X509Certificate[] {};
    private static TrustManager[] trustManagers;

    /**
     * Resolved once per instance. If it is null, every server check throws CertificateException.
     */
    private final X509TrustManager platformTrustManager = findPlatformTrustManager();

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
    {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
        // Server certificates are validated against the platform's trusted CAs
        if (platformTrustManager == null) {
            throw new CertificateException("No platform trust manager available");
        }
        // The platform manager throws CertificateException for a chain it rejects; returning
        // normally means the chain is accepted.
        platformTrustManager.checkServerTrusted(chain, authType);
    }
    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        // The empty array means no issuers are advertised for client certificate selection.
        return acceptedIssuers;
    }

    private static X509TrustManager findPlatformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // A factory initialized with a null KeyStore uses the system default CA store. The
            // first X509 manager it returns is taken.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // A missing algorithm or a failing init lands here; the stack trace is printed and the
            // method goes on to return null.
            e.printStackTrace();
        }
        // Also reached when the factory offers no X509TrustManager.
        return null;
    }

    public static void install() {
        // The single manager instance is created once and reused by later calls.
        if(trustManagers== null) {
            trustManagers = new TrustManager[] {
                    new PlatformTrustManager()
            };
        }
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            // A null key manager array leaves key managers to the installed provider's default; a
            // new SSLContext is built on every install even though the manager is reused.
            sslContext.init(null, trustManagers, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        // Affects only HttpsURLConnection instances created after this call.
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
    }

}
