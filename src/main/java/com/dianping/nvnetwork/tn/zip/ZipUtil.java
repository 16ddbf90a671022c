package com.dianping.nvnetwork.tn.zip;

import com.dianping.nvnetwork.TNRequest;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared values of the tunnel's encoders, and the preparation of a request before its header or
 * body is encoded: a request gets headers (empty when none) and, for its header, an id when it
 * has none, so that its answer can be matched.
 */
public class ZipUtil {
    public static final byte[] EMPTY_BYTES = new byte[0];
    public static final ZipStatisticEntry EMPTY_STATISTIC = new ZipStatisticEntry(0, 0);

    private static final AtomicInteger ids = new AtomicInteger();

    public static void prepareHeaderRequest(TNRequest request) {
        prepareBodyRequest(request);
        if (request.id == null) {
            request.id = String.valueOf(ids.incrementAndGet());
        }
    }

    public static void prepareBodyRequest(TNRequest request) {
        if (request.headers == null) {
            request.headers = new JSONObject();
        }
    }
}
