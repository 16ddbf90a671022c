// Stand-in for the HTTP-DNS SDK's (com.meituan.android.httpdns, served by no registry) resolver for
// the hosts of the given list (the caller changes the list in place); there is no HTTP-DNS server
// here, so it keeps the list and resolves nothing itself.
package com.meituan.android.httpdns;

import java.util.List;

public class DefaultDnsAdopter {
    private final List<String> hosts;

    public DefaultDnsAdopter(List<String> hosts) {
        this.hosts = hosts;
    }
}
