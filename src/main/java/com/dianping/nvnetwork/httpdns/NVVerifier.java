/*
 * Checks the server certificate against the host fixed at construction rather than the name passed
 * to verify, delegating to the platform's default hostname verifier.
 */
package com.dianping.nvnetwork.httpdns;

import android.text.TextUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class NVVerifier implements HostnameVerifier {
    public String host;

    public NVVerifier(String host) {
        this.host = host;
    }

    /**
     * Two verifiers are equal only when both hosts are non-empty and identical.
     */
    @Override public boolean equals(Object o) {
        if(!TextUtils.isEmpty(host) && o instanceof NVVerifier) {
            String tmp = ((NVVerifier) o).host;
            if(!TextUtils.isEmpty(tmp)) {
                return host.equals(tmp);
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
    }
}
