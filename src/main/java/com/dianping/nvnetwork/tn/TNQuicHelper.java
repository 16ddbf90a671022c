/*
 * Reaches the optional QUIC module only through reflection on com.dianping.netquic.QuicManager, so
 * this code needs no compile-time link to that class. A static initializer asks once whether QUIC
 * loaded and caches the answer. The other methods forward debug mode, congestion-control type,
 * config conversion and socket creation, and fall back to the input config or null when the
 * reflective result has the wrong type.
 */
package com.dianping.nvnetwork.tn;

import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.kit.SocketKitDelegate;
import com.dianping.nvtunnelkit.logger.Logger;

import dianping.com.nvlinker.util.ReflectionHelper;

public final class TNQuicHelper {

    private static final String LOG_TAG = "QuicHelper";

    private static final String QUIC_MANAGER_CLASS = "com.dianping.netquic.QuicManager";

    private static boolean quicLoaded;

    static {
        // Casting a null or non-Boolean result throws inside the try, which is logged, leaving
        // quicLoaded at its default false.
        Object object = ReflectionHelper
                .invokeStatic(QUIC_MANAGER_CLASS,
                        "isQuicLoadedOk", null, null);
        try {
            quicLoaded = (boolean) object;
        } catch (Throwable throwable) {
            Logger.error(LOG_TAG, throwable);
        }
    }

    /**
     * 是否加载了quic
     */
    public static boolean isQuicLoaded() {
        return quicLoaded;
    }

    public static void setDebug(final boolean debug) {
        ReflectionHelper.invokeStatic(QUIC_MANAGER_CLASS,
                "debug",
                new Class[]{boolean.class},
                new Object[]{debug});
    }

    public static ConnectionConfig transformConfig(final ConnectionConfig config) {
        Object object = ReflectionHelper.
                invokeStatic(QUIC_MANAGER_CLASS,
                        "transform",
                        new Class[]{ConnectionConfig.class},
                        new Object[]{config});
        // Any result that isn't a ConnectionConfig, including null, makes the caller keep the
        // original config.
        if (object instanceof ConnectionConfig) {
            return (ConnectionConfig) object;
        }

        return config;
    }

    public static SocketKitDelegate getQuicSocket() {
        Object object = ReflectionHelper
                .invokeStatic(QUIC_MANAGER_CLASS,
                        "quicSocket", null, null);
        if (object instanceof SocketKitDelegate) {
            return (SocketKitDelegate) object;
        }

        return null;
    }

    public static void setCongestionControlType(int type) {
        ReflectionHelper
                .invokeStatic(QUIC_MANAGER_CLASS,
                        "setCongestionControlType", new Class[]{int.class}, new Object[]{type});
    }
}
