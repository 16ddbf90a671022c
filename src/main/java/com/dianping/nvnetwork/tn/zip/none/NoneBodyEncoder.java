/*
 * Hands out the request's own body array unencoded, with zero sizes since no compression is done.
 */
package com.dianping.nvnetwork.tn.zip.none;

import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvnetwork.tn.zip.BodyEncoder;
import com.dianping.nvnetwork.tn.zip.ZipStatisticEntry;
import com.dianping.nvnetwork.tn.zip.ZipUtil;

/**
 * The request's body as it is; empty when it has none.
 */
public class NoneBodyEncoder implements BodyEncoder {
    @Override
    public byte[] encode(TNRequest request, boolean isUdp) throws Exception {
        // A null request and a null body both give the shared empty array instead of null.
        return request == null || request.body == null ? ZipUtil.EMPTY_BYTES : request.body;
    }

    @Override
    public ZipStatisticEntry collectStatistic() {
        return ZipUtil.EMPTY_STATISTIC;
    }
}
