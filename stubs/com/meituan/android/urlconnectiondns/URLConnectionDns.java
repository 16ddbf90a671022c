// Stand-in for the URLConnection HTTP-DNS SDK (com.meituan.android.urlconnectiondns, served by no
// registry): opens a URL's connection. With no HTTP-DNS server here, every host is reached as
// named, through the system's resolver, whatever the resolver and option say.
package com.meituan.android.urlconnectiondns;

import android.content.Context;

import com.meituan.android.httpdns.DefaultDnsAdopter;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class URLConnectionDns {

    public static class Builder {

        public Builder dns(DefaultDnsAdopter dns) {
            return this;
        }

        public Builder context(Context context) {
            return this;
        }

        public URLConnection openConnection(String urlString, int option) throws IOException {
            return new URL(urlString).openConnection();
        }
    }
}
