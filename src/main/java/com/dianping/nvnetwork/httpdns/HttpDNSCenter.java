package com.dianping.nvnetwork.httpdns;

import android.net.SSLCertificateSocketFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Opens connections through HTTP DNS: a host that the "sharkdns" config maps (HttpDNSLuban, while
 * it is on) is reached at its first IP, with its name in the Host header; over HTTPS the
 * certificate is checked against the name (NVVerifier, unless the caller gives a verifier) and,
 * with SNI on, the name goes in the handshake. Any other host is opened as it is.
 */
public class HttpDNSCenter {
    private static final HttpDNSCenter INSTANCE = new HttpDNSCenter();

    public static HttpDNSCenter getInstance() {
        return INSTANCE;
    }

    public URLConnection openConnection(String httpurl, HostnameVerifier hostnameVerifier) throws IOException {
        return openConnection(httpurl, hostnameVerifier, null);
    }

    public URLConnection openConnection(String httpurl, HostnameVerifier hostnameVerifier, SSLSocketFactory factory)
            throws IOException {
        URL url = new URL(httpurl);
        String host = url.getHost();
        HttpDNSLuban luban = HttpDNSLuban.getInstance();
        DNSModel model = luban.isEnabled() ? luban.getModel(host.toLowerCase()) : null;
        if (model == null || !model.isValid()) {
            URLConnection connection = url.openConnection();
            if (connection instanceof HttpsURLConnection) {
                if (hostnameVerifier != null) {
                    ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
                }
                if (factory != null) {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(factory);
                }
            }
            return connection;
        }
        URL ipUrl = new URL(url.getProtocol(), model.getIps().get(0), url.getPort(), url.getFile());
        URLConnection connection = ipUrl.openConnection();
        connection.setRequestProperty("Host", url.getPort() < 0 ? host : host + ":" + url.getPort());
        if (connection instanceof HttpsURLConnection) {
            HttpsURLConnection https = (HttpsURLConnection) connection;
            https.setHostnameVerifier(hostnameVerifier != null ? hostnameVerifier : new NVVerifier(host));
            if (factory != null) {
                https.setSSLSocketFactory(factory);
            } else if (HttpDNSLuban.sniEnabled) {
                https.setSSLSocketFactory(new SniSocketFactory(host));
            }
        }
        return connection;
    }

    /** Layers TLS over the connection to the IP with the host's name, so the handshake names it. */
    private static class SniSocketFactory extends SSLSocketFactory {
        private final String host;
        private final SSLSocketFactory delegate;

        SniSocketFactory(String host) {
            this.host = host;
            this.delegate = SSLCertificateSocketFactory.getDefault(0, HttpDnsUtil.getSessionCache());
        }

        @Override
        public Socket createSocket(Socket s, String ip, int port, boolean autoClose) throws IOException {
            return delegate.createSocket(s, host, port, autoClose);
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket(String h, int port) throws IOException {
            return delegate.createSocket(h, port);
        }

        @Override
        public Socket createSocket(String h, int port, InetAddress localHost, int localPort) throws IOException {
            return delegate.createSocket(h, port, localHost, localPort);
        }

        @Override
        public Socket createSocket(InetAddress address, int port) throws IOException {
            return delegate.createSocket(address, port);
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
                throws IOException {
            return delegate.createSocket(address, port, localAddress, localPort);
        }
    }
}
