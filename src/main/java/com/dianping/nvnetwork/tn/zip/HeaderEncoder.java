/*
 * Contract for encoding a request's header fields into bytes, with statistics.
 */
package com.dianping.nvnetwork.tn.zip;

import com.dianping.nvnetwork.TNRequest;

public interface HeaderEncoder {
    public byte[] encode(TNRequest request, boolean isUdp) throws Exception;

    public ZipStatisticEntry collectStatistic();
}
