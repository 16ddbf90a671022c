/*
 * Returns the received header bytes as text unchanged, reporting zero sizes.
 */
package com.dianping.nvnetwork.tn.zip.none;

import com.dianping.nvnetwork.tn.zip.HeaderDecoder;
import com.dianping.nvnetwork.tn.zip.ZipStatisticEntry;
import com.dianping.nvnetwork.tn.zip.ZipUtil;

/**
 * The header JSON as it came.
 */
public class NoneHeaderDecoder implements HeaderDecoder {
    @Override
    public String decode(int extension, boolean isUdp, byte[] data) throws Exception {
        // The String constructor without a charset decodes with the platform's default charset.
        return new String(data);
    }

    @Override
    public ZipStatisticEntry collectStatistic() {
        return ZipUtil.EMPTY_STATISTIC;
    }
}
