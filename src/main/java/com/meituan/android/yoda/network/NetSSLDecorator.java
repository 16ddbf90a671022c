/*
 * Replaces certificate and host name checks on an OkHttpClient or a Request.Builder with checks
 * that accept everything, but only when the Yoda net env plugin reports kind 3, 4 or 5.
 * trustAllIfTestEnv is the only public entry. It picks the apply method by the object's runtime
 * type. Each apply call builds its own TLS socket factory and host name verifier rather than
 * sharing one.
 */
package com.meituan.android.yoda.network;

import com.dianping.nvnetwork.Request;
import com.meituan.android.yoda.plugins.YodaPlugins;
import com.squareup.okhttp.OkHttpClient;

import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public final class NetSSLDecorator {
    private static final String TAG = NetSSLDecorator.class.getSimpleName();

    /**
     * Trust all certificate and host name. Only available on the testing environment (network kinds) of YODA.
     *
     * @param obj For example, a Request.Builder or an OkHttpClient
     * @return The decorated object.
     */
    public static <T> T trustAllIfTestEnv(T obj) {
        // The env is read again on every call, so each decorated object reflects the plugin's
        // current value.
        int networkKind = YodaPlugins.getInstance().getNetEnvPlugin().getNetEnv();
        boolean isTestingEnv = (networkKind == 3
                || networkKind == 4)
                || networkKind == 5;
        // For any other kind the object comes back untouched, and no SSL objects are created.
        if (!isTestingEnv) {
            return obj;
        }
        // Null and any other type fail both instanceof checks and are returned as given. For
        // example, a String passes through unchanged.
        if (obj instanceof OkHttpClient) {
            applyTrustAllToClient((OkHttpClient) obj);
        } else if (obj instanceof Request.Builder) {
            applyTrustAll((Request.Builder) obj);
        }
        return obj;
    }

    /**
     * Builds a TLS context whose only trust manager is TrustAllManager, with no key managers of
     * its own (null) and a new SecureRandom. Any Throwable from getInstance or init is swallowed
     * and null is returned, and that null goes straight to the caller's setter.
     */
    private static SSLSocketFactory createTrustAllSocketFactory() {
        SSLSocketFactory sslSocketFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[] { new TrustAllManager() }, new SecureRandom());
            sslSocketFactory = sc.getSocketFactory();
        } catch (Throwable e) {
        }
        return sslSocketFactory;
    }

    private static void applyTrustAll(Request.Builder builder) {
        // A null builder is ignored; the client variant has no such check.
        if (builder != null) {
            builder.sslSocketFactory(createTrustAllSocketFactory());
            builder.hostnameVerifier(new TrustAllHostnameVerifier());
        }
    }

    private static void applyTrustAllToClient(OkHttpClient client) {
        client.setSslSocketFactory(createTrustAllSocketFactory());
        client.setHostnameVerifier(new TrustAllHostnameVerifier());
    }

    private static class TrustAllHostnameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }

    /**
     * Both check methods return without throwing, so every chain and auth type is accepted.
     * getAcceptedIssuers returns null rather than an empty array.
     */
    private static class TrustAllManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }
}
