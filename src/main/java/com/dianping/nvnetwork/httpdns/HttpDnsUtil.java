/*
 * Static entry points for HTTP DNS: opening connections is passed to HttpDNSCenter, while the
 * served host list and a shared SSL session cache live here for the rest of the package.
 */
package com.dianping.nvnetwork.httpdns;

import android.net.SSLSessionCache;

import dianping.com.nvlinker.NVLinker;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class HttpDnsUtil {

    /**
     * Copy-on-write, so callers iterating getHosts never hit a concurrent modification while
     * setHosts replaces the contents.
     */
    private static List<String> hosts = new CopyOnWriteArrayList<>();


    public static HttpURLConnection openConnection(String httpurl, HostnameVerifier hostnameVerifier) throws IOException {
        return (HttpURLConnection) HttpDNSCenter.getInstance().openConnection(httpurl, hostnameVerifier);
    }

    public static HttpURLConnection openConnection(String httpurl, HostnameVerifier hostnameVerifier, SSLSocketFactory factory) throws IOException {
        return (HttpURLConnection) HttpDNSCenter.getInstance().openConnection(httpurl, hostnameVerifier, factory);
    }

    /**
     * Hosts served by HTTP DNS.
     */
    public static List<String> getHosts() {
        return hosts;
    }

    public static void setHosts(List<String> newhosts) {
        // A null list leaves the current hosts unchanged; an empty list clears them.
        if (newhosts != null) {
            hosts.clear();
            hosts.addAll(newhosts);
        }
    }

    private static volatile SSLSessionCache sessionCache;

    static SSLSessionCache getSessionCache() {
        // Returns null until NVLinker has a context; after that the cache is built on first call
        // and reused.
        if (NVLinker.getContext() != null) {
            if (sessionCache == null) {
                sessionCache = new SSLSessionCache(NVLinker.getContext());
            }
        }
        return sessionCache;
    }
}
