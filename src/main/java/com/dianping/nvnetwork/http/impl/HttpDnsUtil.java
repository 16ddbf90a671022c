/*
 * Opens HttpURLConnection instances through a DNS adopter that is built once over a shared,
 * replaceable list of DNS hosts, using the global context and the configured HTTP DNS option.
 */
package com.dianping.nvnetwork.http.impl;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.NVGlobalConfig;
import com.meituan.android.httpdns.DefaultDnsAdopter;
import com.meituan.android.urlconnectiondns.URLConnectionDns;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HttpDnsUtil {

    /**
     * Shared with dnsAdopter by reference, so setDnsHosts changes the contents of this same list
     * rather than replacing it.
     */
    private static List<String> dnsHosts = new CopyOnWriteArrayList<>();

    private static DefaultDnsAdopter dnsAdopter = new DefaultDnsAdopter(dnsHosts);

    public static HttpURLConnection openConnection(String urlString) throws IOException {
        return (HttpURLConnection) new URLConnectionDns.Builder()
                .dns(dnsAdopter)
                .context(NVGlobal.context())
                .openConnection(urlString, NVGlobalConfig.instance().getHttpDnsOption());
    }

    /**
     * Returns the live list itself; changes made by callers reach the adopter as well.
     */
    public static List<String> getDnsHosts(){
        return dnsHosts;
    }

    /**
     * A null argument is ignored and the current hosts are kept.
     */
    public static void setDnsHosts(List<String> hosts){
        if(hosts!=null) {
            dnsHosts.clear();
            dnsHosts.addAll(hosts);
        }
    }
}
