/*
 * Provides one process-wide X509TrustManager that hands every check to the platform's default
 * trust manager, together with a TLS SSLSocketFactory built on it. getInstance builds both on its
 * first successful call under the class lock, and PayAuthHelper.applySslSocketFactory installs the
 * factory on the shared HTTP client.
 */
package com.dornemex.youshang.android.sale.business.pay.allinpay;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 使用系统默认证书校验的信任管理器，提供对应的SSLSocketFactory
 */
public class SslTrustManager implements X509TrustManager {

    /**
     * Set only at the end of a successful getInstance, so a call that throws leaves it null and
     * the next call tries again.
     */
    private static SslTrustManager instance = null;

    private SSLSocketFactory socketFactory = null;

    /**
     * Filled in by getInstance right after construction and before the instance is stored, so
     * callers never see it unset.
     */
    private X509TrustManager defaultTrustManager = null;

    private SslTrustManager() {

    }

    @Override
    public void checkClientTrusted(X509Certificate[] certificates,
                                   String authType) throws CertificateException {
        defaultTrustManager.checkClientTrusted(certificates, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certificates,
                                   String authType) throws CertificateException {
        defaultTrustManager.checkServerTrusted(certificates, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return defaultTrustManager.getAcceptedIssuers();
    }

    /**
     * Initialising the factory with a null KeyStore selects the system's default CA certificates;
     * the first X509TrustManager found is used, and a KeyStoreException is rethrown as
     * KeyManagementException to match the declared exceptions.
     */
    private static X509TrustManager platformTrustManager()
            throws KeyManagementException, NoSuchAlgorithmException {
        TrustManagerFactory factory = TrustManagerFactory
                .getInstance(TrustManagerFactory.getDefaultAlgorithm());
        try {
            factory.init((KeyStore) null);
        } catch (KeyStoreException e) {
            throw new KeyManagementException(e);
        }
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        throw new NoSuchAlgorithmException("No X509TrustManager available");
    }

    public SSLSocketFactory getSocketFactory() {
        return socketFactory;
    }

    /**
     * Being synchronized static, concurrent first calls build a single instance; the two nulls
     * given to SSLContext.init select the default key managers and source of randomness.
     */
    public synchronized static SslTrustManager getInstance()
            throws KeyManagementException, NoSuchAlgorithmException {
        if (instance == null) {
            SslTrustManager manager = new SslTrustManager();
            manager.defaultTrustManager = platformTrustManager();
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            sslcontext
                    .init(null, new TrustManager[]{manager}, null);
            manager.socketFactory = sslcontext.getSocketFactory();
            instance = manager;
        }

        return instance;
    }
}
