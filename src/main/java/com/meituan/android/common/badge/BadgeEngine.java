package com.meituan.android.common.badge;

import android.content.Context;

import com.meituan.android.common.badge.log.DefaultLogger;
import com.meituan.android.common.badge.log.Logger;

/**
 * Holds the producer of the host's identity values and the log the engine writes to.
 */
public final class BadgeEngine {
    private static final String TAG = "BadgeEngine";

    private static volatile Context context;
    private static volatile BadgeProducer producer;
    private static volatile Logger logger = new DefaultLogger();

    private BadgeEngine() {
    }

    /**
     * Registers the host's producer; a null logger keeps the default one, which writes to logcat.
     */
    public static synchronized void register(Context appContext, BadgeProducer badgeProducer, Logger badgeLogger) {
        if (appContext == null || badgeProducer == null) {
            logger.error(TAG, "register needs a context and a producer");
            return;
        }
        Context app = appContext.getApplicationContext();
        context = app != null ? app : appContext;
        producer = badgeProducer;
        if (badgeLogger != null) {
            logger = badgeLogger;
        }
        logger.debug(TAG, "producer registered: " + badgeProducer.getClass().getName());
    }
}
