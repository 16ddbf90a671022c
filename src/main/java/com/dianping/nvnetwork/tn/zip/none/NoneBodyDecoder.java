/*
 * Passes a received body through undecoded, returning the very array it was given and zero sizes,
 * since nothing is decompressed.
 */
package com.dianping.nvnetwork.tn.zip.none;

import com.dianping.nvnetwork.tn.zip.BodyDecoder;
import com.dianping.nvnetwork.tn.zip.ZipStatisticEntry;
import com.dianping.nvnetwork.tn.zip.ZipUtil;

/**
 * The body as it came.
 */
public class NoneBodyDecoder implements BodyDecoder {
    @Override
    public byte[] decode(int extension, boolean isUdp, byte[] data) throws Exception {
        return data;
    }

    @Override
    public ZipStatisticEntry collectStatistic() {
        return ZipUtil.EMPTY_STATISTIC;
    }
}
