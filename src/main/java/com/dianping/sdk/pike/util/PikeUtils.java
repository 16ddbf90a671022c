/*
 * Static helpers for the Pike client: request id generation, the list of server socket addresses,
 * string checks and a debuggable-app check. The tunnel config and timestamp methods pass straight
 * through to PikeCoreConfig and the tunnel kit Utils.
 */
package com.dianping.sdk.pike.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.dianping.nvlbservice.IPModel;
import com.dianping.nvtunnelkit.kit.TunnelConfig;
import com.dianping.nvtunnelkit.utils.Utils;
import com.dianping.sdk.pike.PikeCoreConfig;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class PikeUtils {

    /**
     * The counter is seeded from a random value, so ids do not restart at the same number each
     * time the process starts.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(new Random(System.nanoTime()).nextInt());

    /**
     * The mask keeps the low 28 bits, so ids always fall in 0..268435455 and are never negative,
     * even after the counter wraps. For example, a counter value of -1 gives 0xFFFFFFFF &
     * 0xFFFFFFF = 268435455.
     */
    public static String nextRequestId() {
        return Integer.toString((idCounter.getAndIncrement()) & 0xFFFFFFF);
    }

    public static TunnelConfig getTunnelConfig() {
        return PikeCoreConfig.getTunnelConfig();
    }

    public static List<SocketAddress> getSocketAddresses(List<IPModel> ipModels) {
        // a configured "host:port" debug server overrides the given addresses
        if (PikeCoreConfig.isDebugServerEnabled() && !TextUtils.isEmpty(PikeCoreConfig.getDebugServerAddress())) {
            String retStr = PikeCoreConfig.getDebugServerAddress();
            // The split uses the last colon, so in "host:8000" the host is "host" and the port is
            // 8000.
            int index = retStr.lastIndexOf(":");
            return Collections.<SocketAddress>singletonList(new InetSocketAddress(retStr.substring(0, index), Integer.parseInt(retStr.substring(index + 1))));
        }
        final List<SocketAddress> retList = new ArrayList<>();
        // A null list gives an empty, mutable list rather than null.
        if (ipModels == null) return retList;
        for (IPModel model : ipModels) {
            retList.add(model.toSocketAddress());
        }
        return retList;
    }

    /**
     * Returns false when str1 is null, even if str2 is also null.
     */
    public static boolean isSameString(String str1, String str2) {
        return str1 != null && str1.equals(str2);
    }

    public static long getTimestamp() {
        return Utils.getTimestamp();
    }

    public static boolean isNullOrEmpty(final String content) {
        return (content == null || content.isEmpty());
    }

    /**
     * Any Throwable, including one from a null context, is reported as not debuggable.
     */
    public static boolean isDebuggable(Context context) {
        try {
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Throwable t) {
            return false;
        }
    }
}
