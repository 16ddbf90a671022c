/*
 * Gzips a request body unless the headers show it is already gzipped or is neither JSON nor text,
 * or unless gzip would make it larger. When it sends the body unchanged for extension 4 or 5, it
 * also rewrites request.extension to 104 or 105. Callers must therefore read the extension only
 * after encode returns.
 */
package com.dianping.nvnetwork.tn.zip.gzip;

import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvnetwork.tn.TNCompressMockManager;
import com.dianping.nvnetwork.tn.TNCompressMonitor;
import com.dianping.nvnetwork.tn.zip.BodyEncoder;
import com.dianping.nvnetwork.tn.zip.ZipStatisticEntry;
import com.dianping.nvnetwork.tn.zip.ZipUtil;
import com.dianping.nvtunnelkit.logger.LogTagUtils;
import com.dianping.nvtunnelkit.logger.Logger;

import java.util.Iterator;

import org.json.JSONObject;

public class GzipBodyEncoder implements BodyEncoder {
    private static final String TAG = LogTagUtils.buildTag("GzipBodyEncoder");

    private int inputSize = 0;
    private int outputSize = 0;

    public GzipBodyEncoder() {

    }

    public byte[] encode(TNRequest requestBody, boolean isUdp) throws Exception {
        if (requestBody == null) {
            return ZipUtil.EMPTY_BYTES;
        }
        ZipUtil.prepareBodyRequest(requestBody);
        TNCompressMockManager.getInstance().checkGzipEncode();
        byte type = requestBody.extension;
        byte[] origin = requestBody.body;


        if (origin == null) {
            return ZipUtil.EMPTY_BYTES;
        }

        // skip gzip for bodies that are already gzipped or are not json/text
        if (requestBody.headers != null) {
            JSONObject header = requestBody.headers;
            Iterator iterator = header.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String value = header.getString(key);

                // Key names match without regard to case, but the value checks are case-sensitive,
                // so a content-type of "application/JSON" counts as neither json nor text.
                if ((key.equalsIgnoreCase("content-encoding") && value.contains("gzip")) ||
                        (key.equalsIgnoreCase("content-type") &&
                                !value.contains("json") && !value.contains("text"))) {
                    // Only extensions 4 and 5 skip compression here; for any other extension the
                    // loop goes on and the body is gzipped below.
                    if (type == 4) {
                        requestBody.extension = 104;
                        return origin;
                    } else if (type == 5) {
                        requestBody.extension = 105;
                        return origin;
                    }
                }
            }
        }

        try {
            long startTime = System.currentTimeMillis();
            byte[] after = GzipUtil.compress(origin);
            // Sizes are recorded before the size check, so they describe this call even when the
            // plain body is returned.
            inputSize = origin.length;
            outputSize = after.length;
            long endTime = System.currentTimeMillis();

            // get original size to decide whether to gzip body or not
            if (origin.length < after.length) {
                // For example, a 20-byte body that gzips to 38 bytes with extension 4 is sent as
                // the original 20 bytes with extension 104; with extension 3, the 38-byte result
                // is still returned.
                if (type == 4) {
                    requestBody.extension = 104;
                    return origin;
                } else if (type == 5) {
                    requestBody.extension = 105;
                    return origin;
                }
            }
            // Only a compressed result that is actually returned is reported to the monitor.
            TNCompressMonitor.reportBodyEncode(isUdp, type, startTime, endTime, origin.length, after.length);

            Logger.debug(TAG, "HPACK-Gzip: gzip body encoder, before: " + origin.length + " after: " + after.length);
            return after;
        } catch (Exception e) {
            Logger.error(TAG, "body gzip compressing failed");
            // Any failure inside this block, including in reporting or logging, becomes the shared
            // encode exception.
            throw GzipUtil.BODY_ENCODE_EXCEPTION;
        }
    }

    /**
     * Returns the last encode's sizes and resets them; an encode that returns before compressing
     * leaves the previous values in place.
     */
    public ZipStatisticEntry collectStatistic() {
        ZipStatisticEntry statisticEntry = new ZipStatisticEntry(inputSize, outputSize);
        //reset
        inputSize = 0;
        outputSize = 0;
        return statisticEntry;
    }
}
