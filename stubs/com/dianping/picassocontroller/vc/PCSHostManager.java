// Stand-in for the Picasso controller's host registry (an engine host): the live script hosts by
// id.
package com.dianping.picassocontroller.vc;

import java.util.HashMap;
import java.util.Map;

public class PCSHostManager {
    private static final Map<String, PCSHost> hosts = new HashMap<>();

    public static synchronized PCSHost getHost(String hostId) {
        return hosts.get(hostId);
    }

    static synchronized void addHost(String hostId, PCSHost host) {
        hosts.put(hostId, host);
    }

    static synchronized void removeHost(String hostId) {
        hosts.remove(hostId);
    }
}
