/*
 * Gunzips header bytes and returns them as a string in the platform default charset; it keeps no
 * statistics.
 */
package com.dianping.nvnetwork.tn.zip.gzip;

import com.dianping.nvnetwork.tn.zip.HeaderDecoder;
import com.dianping.nvnetwork.tn.zip.ZipStatisticEntry;
import com.dianping.nvnetwork.tn.zip.ZipUtil;

import java.util.Objects;

public class GzipHeaderDecoder implements HeaderDecoder {

    public String decode(int extension, boolean isUdp, byte[] input) throws Exception {
        // A null input throws NullPointerException here, outside the try, rather than the shared
        // header decode exception.
        Objects.requireNonNull(input);
        try {
            byte[] origin = GzipUtil.decompress(input);
            return new String(origin);
        } catch (Exception e) {
            throw GzipUtil.HEADER_DECODE_EXCEPTION;
        }
    }

    public ZipStatisticEntry collectStatistic() {
        return ZipUtil.EMPTY_STATISTIC;
    }

}
